// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.Map;

public class RelationshipWithSelect {

	private final Map<String, String> data;

	RelationshipWithSelect(Map<String, String> data) {
		this.data = data;
	}

	public String getSelectData(String key) {
		return data.getOrDefault(key, "");
	}
}
