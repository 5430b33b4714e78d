// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class RelationshipQueryIterator {

	private final Iterator<RelationshipWithSelect> relationships;

	RelationshipQueryIterator(List<RelationshipWithSelect> relationships) {
		this.relationships = relationships.iterator();
	}

	public boolean hasNext() {
		return relationships.hasNext();
	}

	public RelationshipWithSelect next() {
		return relationships.next();
	}

	public void close() {
	}
}
