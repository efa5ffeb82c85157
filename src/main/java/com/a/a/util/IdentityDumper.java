package com.a.a.util;

/**
 * Append an identifier to a {@link StringBuilder} that identifies an object.
 *
 * The general form is: {@code ClassName{0123abcdef}, where the hex string is equal to the output
 * of {@link System#identityHashCode(Object)} for the requested object.
 */
public class IdentityDumper
{
  // Dumps an object's class name and identity hash code, as follows:
  //   String{0123abcdef
  public static void appendIdentity (Object obj, StringBuilder out)
  {
    String suffix;
    // Null gives just "null", with no class name or brace.
    if (obj == null) {
      suffix = "null";
    } else {
      String name = obj.getClass().getSimpleName();
      // Anonymous classes have an empty simple name. "com.x.Outer$1" becomes "Outer$1".
      if (name.length() <= 0) {
        // No simple name (anonymous class): use the class name without its package
        name = obj.getClass().getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
          lastDot++;
          name = name.substring(lastDot);
        }
      }
      out.append(name);
      // No closing brace is appended.
      out.append('{');
      suffix = Integer.toHexString(System.identityHashCode(obj));
    }
    out.append(suffix);
  }
}
