package net.quarora.crm.corelib.util.luban;

import java.io.File;

/**
 * Callbacks of Luban.startCompress, on the calling thread; what onSuccess returns is what
 * startCompress returns.
 */
public interface OnStartCompressListener {

    void onStart();

    boolean onSuccess(File file);

    void onError(Throwable e);
}
