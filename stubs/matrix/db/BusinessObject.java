// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class BusinessObject {

	private final String physicalId;

	public BusinessObject(String physicalId) {
		this.physicalId = physicalId;
	}

	public boolean exists(Context context) {
		return record(context) != null;
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) {
		return new BusinessObjectWithSelect(Context.select(record(context), selects));
	}

	private Map<String, String> record(Context context) {
		for (Map<String, String> record : context.find("businessobject", "*", "*", "")) {
			if (physicalId.equals(record.get("physicalid"))) { return record; }
		}
		return null;
	}
}
