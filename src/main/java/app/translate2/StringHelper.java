package app.translate2;

public abstract class StringHelper {

	// The first "|"-delimited token of pipeList that starts with prefix ("de_" gives "de_DE"), or "".
	public static String findToken(String pipeList, String prefix) {
		for (String token : pipeList.split("\\|")) {
			if (token.startsWith(prefix))
				return token;
		}
		return "";
	}
}
