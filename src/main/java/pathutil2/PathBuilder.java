/*
 * Builds a path string that starts with $ and walks the first storedSize stack entries, adding an
 * index for each array scope and a member name for each object scope.
 */
package pathutil2;

public final class PathBuilder {
  public static String buildPath(int storedSize, int[] stackType, String[] stackName, int[] stackIndex) {
    StringBuilder b = new StringBuilder();
    b.append('$');
    // For types {1, 3}, indexes {2, 0} and names {null, "id"}, the result is $[2].id.
    for (int i = 0; i < storedSize; i++) {
      switch (stackType[i]) {
        // array scopes: append the index
        case 1:
        case 2:
          b.append('[');
          b.append(stackIndex[i]);
          b.append(']');
          break;
        // object scopes: append the member name, if any
        case 3:
        case 4:
        case 5:
          b.append('.');
          if (stackName[i] != null) {
            b.append(stackName[i]);
          }
          break;
        default:
          break;
      }
    }
    return b.toString();
  }
}
