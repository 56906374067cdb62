/*
 * Pairs attribute id arrays with int constants that give positions within them; each index
 * constant falls within the bounds of the array that shares its prefix.
 */
package app.attr;

public abstract class StyleableIds {

	/**
	 * themeIdxB through themeIdxL run from 0 to 10, covering all eleven entries of themeAttrs.
	 */
	public static final int themeIdxA=2;
	public static final int themeIdxB=0;
	public static final int themeIdxC=1;
	public static final int themeIdxD=2;
	public static final int themeIdxE=3;
	public static final int themeIdxF=4;
	public static final int themeIdxG=5;
	public static final int themeIdxH=6;
	public static final int themeIdxI=7;
	public static final int themeIdxJ=8;
	public static final int themeIdxK=9;
	public static final int themeIdxL=10;
	public static final int popupIdxN=0;
	public static final int popupIdxO=1;
	public static final int popupIdxP=2;
	public static final int popupIdxQ=3;
	/**
	 * Switch indices start at 1, so switchAttrs[0] has no named index.
	 */
	public static final int switchIdxS=1;
	public static final int switchIdxT=2;
	public static final int switchIdxU=3;
	public static final int buttonIdxW=0;
	/**
	 * iconAttrs holds a single entry, so both icon indices are 0.
	 */
	public static final int iconIdxY=0;
	public static final int iconIdxZ=0;

	/**
	 * Entry order matters: inserting or reordering ids changes which value every later index
	 * reads.
	 */
	public static final int[] themeAttrs = new int[] {
			0x010100d0, 0x7f040143, 0x7f040179, 0x7f040183, 0x7f040223, 
			0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319, 
			0x7f040346
	};
	public static final int[] popupAttrs = new int[] {
			0x01010003, 0x010101ed, 0x7f040040, 0x7f0402e7
	};
	public static final int[] switchAttrs = new int[] {
			0x010104ee, 0x7f040002, 0x7f0402ad, 0x7f040440
	};
	public static final int[] iconAttrs = new int[] {
			0x7f04038c
	};
	public static final int[] buttonAttrs = new int[] {
			0x01010001, 0x010100d0, 0x7f04034c
	};
}
