/*
 * Key names under which the activity-result event carries its tag, request code, result code and
 * intent.
 */
package config;

/** Keys of the activity-result event. */
public abstract class ExtraKeys {
	public static final String new_data_tag = "new_data_tag";
	public static final String request_code = "request_code";
	public static final String result_code = "result_code";
	public static final String intent = "intent";
}
