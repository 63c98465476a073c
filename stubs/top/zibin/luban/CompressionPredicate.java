// Stand-in for Luban's CompressionPredicate (top.zibin:Luban, not served here): false leaves the
// picture at that path as it is.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
