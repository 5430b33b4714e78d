// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
// A context holds the records of a text file, one a line: its kind (businessobject, relationship or path), then
// select=value pairs separated by blanks, a list value comma-separated; blank lines and lines starting with # are skipped.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.StringList;

public class Context {

	private static final Pattern MATCHLIST = Pattern.compile("(\\S+) matchlist '(.*)' '(.+)'");
	private final Map<String, List<Map<String, String>>> records = new HashMap<>();

	public Context(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) { continue; }
			Map<String, String> record = new HashMap<>();
			for (int i = 1; i < words.length; i++) {
				String[] pair = words[i].split("=", 2);
				record.put(pair[0], pair[1]);
			}
			records.computeIfAbsent(words[0], k -> new ArrayList<>()).add(record);
		}
	}

	// The records of a kind whose type and vault match their patterns ("*" any) and that meet the where expression.
	List<Map<String, String>> find(String kind, String typePattern, String vaultPattern, String where) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : records.getOrDefault(kind, List.of())) {
			if (matches(typePattern, record.get("type")) && matches(vaultPattern, record.get("vault")) && meets(record, where)) {
				found.add(record);
			}
		}
		return found;
	}

	private static boolean matches(String pattern, String value) {
		return pattern.equals("*") || pattern.equals(value);
	}

	// Where expressions: clauses joined by " AND ", each "select == value" or "select matchlist 'v1,v2' ','".
	private static boolean meets(Map<String, String> record, String where) {
		if (where.isEmpty()) { return true; }
		for (String clause : where.split(" AND ")) {
			Matcher list = MATCHLIST.matcher(clause.trim());
			boolean met;
			if (list.matches()) {
				met = Arrays.asList(list.group(2).split(Pattern.quote(list.group(3)))).contains(record.getOrDefault(list.group(1), ""));
			}
			else {
				String[] sides = clause.split("==", 2);
				met = record.getOrDefault(sides[0].trim(), "").equals(sides[1].trim());
			}
			if (!met) { return false; }
		}
		return true;
	}

	// The selected values of a record: a key that is not selected or not held is left out.
	static Map<String, String> select(Map<String, String> record, StringList... selects) {
		Map<String, String> selected = new HashMap<>();
		for (StringList keys : selects) {
			for (String key : keys) {
				if (record.containsKey(key)) { selected.put(key, record.get(key)); }
			}
		}
		return selected;
	}
}
