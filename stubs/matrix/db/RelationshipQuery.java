// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class RelationshipQuery {

	private String relationshipType = "*";
	private String vaultPattern = "*";
	private String whereExpression = "";

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public void setVaultPattern(String vaultPattern) {
		this.vaultPattern = vaultPattern;
	}

	public void setWhereExpression(String whereExpression) {
		this.whereExpression = whereExpression;
	}

	public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize) {
		List<RelationshipWithSelect> relationships = new ArrayList<>();
		for (Map<String, String> relationship : context.find("relationship", relationshipType, vaultPattern, whereExpression)) {
			relationships.add(new RelationshipWithSelect(Context.select(relationship, selects)));
		}
		return new RelationshipQueryIterator(relationships);
	}
}
