// Stand-in for Luban's OnCompressListener (top.zibin:Luban, not served here): called on the main
// thread when a compression starts, succeeds (with the file to use) or fails.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
