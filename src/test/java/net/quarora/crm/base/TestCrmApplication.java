package net.quarora.crm.base;

import com.blankj.utilcode.util.Utils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Field;

import net.quarora.crm.corelib.store.orm.ORMManager;

/**
 * The application under test (Robolectric picks a class named Test + the application's name). Each test gets a new
 * application, but the app's singletons live on in the JVM: they first drop the preferences and the databases that an
 * earlier test's application left them, as a new process would.
 */
public class TestCrmApplication extends CrmApplication {

    @Override
    public void onCreate() {
        try {
            Field preferences = CrmAppContext.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(CrmAppContext.getInstance(), null);
            // the permission asker starts its request screens from the application it first met
            Field asker = RxPermissions.class.getDeclaredField("sSingleton");
            asker.setAccessible(true);
            asker.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ORMManager.getInstance().closeDB();
        // utilcode's provider hands it the application when a process starts; Robolectric creates no provider
        Utils.init(this);
        super.onCreate();
    }
}
