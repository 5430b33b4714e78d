// Stand-in for the PLM server's Java API (matrix.db), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class PathQueryIterator {

	private final Iterator<PathWithSelect> paths;

	PathQueryIterator(List<PathWithSelect> paths) {
		this.paths = paths.iterator();
	}

	public boolean hasNext() {
		return paths.hasNext();
	}

	public PathWithSelect next() {
		return paths.next();
	}

	public void close() {
	}
}
