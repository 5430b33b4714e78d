// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.Arrays;
import java.util.Map;

import matrix.util.StringList;

public class PathWithSelect {

	private final Map<String, String> data;

	PathWithSelect(Map<String, String> data) {
		this.data = data;
	}

	public String getSelectData(String key) {
		return data.getOrDefault(key, "");
	}

	public StringList getSelectDataList(String key) {
		StringList values = new StringList();
		String value = getSelectData(key);
		if (!value.isEmpty()) { values.addAll(Arrays.asList(value.split(","))); }
		return values;
	}
}
