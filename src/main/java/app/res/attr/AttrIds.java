/*
 * Holds a five-entry int array and two one-entry arrays with index constants. index0 to index4
 * address styleableAttrs in order, while index5 and index6 are position 0 of attrsList1 and
 * attrsList2.
 */
package app.res.attr;

/** styleable attribute arrays and the indices into them */
public abstract class AttrIds {
	
	public static final int[] styleableAttrs = new int[] {
	    16842755,
	    2130968578,
	    2130968884,
	    2130968885,
	    2130969551
	};
	
	public static final int index0 = 0;
	public static final int index1 = 1;
	public static final int index2 = 2;
	public static final int index3 = 3;
	public static final int index4 = 4;

	public static final int[] attrsList1 = { 2130969308 };
	public static final int index5 = 0;

	public static final int[] attrsList2 = { 2130969036 };
	public static final int index6 = 0;
}
