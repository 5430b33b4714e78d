// Stand-in for the PLM server's Java API (matrix.util), which no registry serves: only what ENOStatusBaseServices calls.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	public void addElement(String value) {
		add(value);
	}
}
