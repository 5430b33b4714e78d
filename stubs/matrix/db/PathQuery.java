// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class PathQuery {

	public static final int ENDS_WITH = 1;
	private String pathType = "*";
	private String vaultPattern = "*";
	private String whereExpression = "";
	private StringList endPIDs;

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public void setVaultPattern(String vaultPattern) {
		this.vaultPattern = vaultPattern;
	}

	// ENDS_WITH, the one criterion: the path's last element is one of these physical ids.
	public void setCriterion(int criterion, StringList physicalIds) {
		endPIDs = physicalIds;
	}

	public void setWhereExpression(String whereExpression) {
		this.whereExpression = whereExpression;
	}

	public PathQueryIterator getIterator(Context context, StringList objectSelects, short pageSize, StringList relationshipSelects) {
		List<PathWithSelect> paths = new ArrayList<>();
		for (Map<String, String> path : context.find("path", pathType, vaultPattern, whereExpression)) {
			StringList elements = new PathWithSelect(path).getSelectDataList("element.physicalid");
			if (endPIDs == null || (!elements.isEmpty() && endPIDs.contains(elements.get(elements.size() - 1)))) {
				paths.add(new PathWithSelect(Context.select(path, objectSelects, relationshipSelects)));
			}
		}
		return new PathQueryIterator(paths);
	}
}
