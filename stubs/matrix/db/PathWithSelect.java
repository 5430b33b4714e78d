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
		if (!getSelectData(key).isEmpty()) { values.addAll(Arrays.asList(getSelectData(key).split(","))); }
		return values;
	}
}
