package net.quarora.crm.corelib.util.luban;

import java.io.File;

/**
 * Callbacks of Luban.launch, on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
