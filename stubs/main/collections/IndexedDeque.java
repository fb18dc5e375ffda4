// Stands for kotlin.collections.ArrayDeque (final in the served stdlib) as the back dispatcher uses it:
// a list of callbacks, added at the end and walked from either end.
package collections;

import java.util.ArrayList;

public final class IndexedDeque extends ArrayList<Object> {
}
