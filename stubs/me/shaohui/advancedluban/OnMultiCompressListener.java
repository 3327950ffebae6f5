// Stand-in for advanced Luban's me.shaohui.advancedluban.OnMultiCompressListener: the outcome of compressing a list of pictures, on the main thread.
package me.shaohui.advancedluban;

import java.io.File;
import java.util.List;

public interface OnMultiCompressListener {

    void onStart();

    void onSuccess(List<File> fileList);

    void onError(Throwable e);
}
