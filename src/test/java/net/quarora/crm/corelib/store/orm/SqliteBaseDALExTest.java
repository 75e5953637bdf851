/*
 * Before each test, registers a BaseDB helper for "orm_test.db" under the name "account1" and
 * selects that name. After each test, closes it through ORMManager. The tests then use
 * DepartmentDALEx on that database: a single row's save, find, update and delete, and then its
 * batch saves, its own queries and clearing the table.
 */
package net.quarora.crm.corelib.store.orm;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.dalex.DepartmentDALEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqliteBaseDALExTest {

    @Before
    public void openDatabase() {
        // The helper is registered first and then selected by the same name "account1".
        ORMManager.getInstance().addSqliteOpenHelper("account1", new BaseDB(RuntimeEnvironment.getApplication(), "orm_test.db", 1));
        ORMManager.getInstance().setCurrentDBName("account1");
    }

    @After
    public void closeDatabase() {
        ORMManager.getInstance().closeDB();
    }

    /**
     * Builds an unsaved row. The name doubles as the pinyin, and status is 1.
     */
    private static DepartmentDALEx department(String id, String name, String parent) {
        DepartmentDALEx d = new DepartmentDALEx();
        d.setDepartmentid(id);
        d.setDepartmentname(name);
        d.setPdepartmentid(parent);
        d.setDepartmentpinyin(name);
        d.setStatus(1);
        return d;
    }

    /** A row is created with its table, found by its key, updated in place and deleted. */
    @Test
    public void savesFindsUpdatesAndDeletesARow() {
        DepartmentDALEx sales = department("d1", "Sales", "root");
        sales.saveOrUpdate();

        DepartmentDALEx found = DepartmentDALEx.get().findById("d1");
        assertEquals("Sales", found.getDepartmentname());
        assertEquals(1, found.getStatus());
        // The table name is the prefix "xwmcrm_t_" followed by the class's simple name.
        assertEquals("xwmcrm_t_DepartmentDALEx", found.getTableName());

        sales.setDepartmentname("Sales East");
        // Saving again under the same id "d1" updates the row, so the table still holds one row.
        sales.saveOrUpdate();
        assertEquals(1, DepartmentDALEx.get().findAll().size());
        assertEquals("Sales East", DepartmentDALEx.get().<DepartmentDALEx>findById("d1").getDepartmentname());

        DepartmentDALEx.get().deleteById("d1");
        assertNull(DepartmentDALEx.get().findById("d1"));
        // After the delete, findById gives null and isExist gives false.
        assertFalse(DepartmentDALEx.get().isExist("d1"));
    }

    /** The DALEx's own SQL runs on the table: bound parameters, counts, batch saves, clearing. */
    @Test
    public void runsTheSubclassQueriesOnBatchSavedRows() {
        DepartmentDALEx.get().saveOrUpdateQuick(Arrays.asList(department("d2", "B", "root"), department("d3", "A", "root")));
        // Saves d2 again with the name "C". The next assertions expect two children, not three, so
        // this replaces the batch-saved d2 rather than adding a row.
        DepartmentDALEx.get().saveOrUpdate(new DepartmentDALEx[]{department("d2", "C", "root")});

        List<DepartmentDALEx> children = DepartmentDALEx.get().queryByPdepartmentid("root");
        assertEquals(2, children.size());
        // The expected order puts d3 (named "A") before d2 (named "C").
        assertEquals("d3", children.get(0).getDepartmentid());
        assertEquals("C", children.get(1).getDepartmentname());
        assertTrue(DepartmentDALEx.get().hasChild("root"));
        // d2 was saved as a child of "root" and has no children of its own.
        assertFalse(DepartmentDALEx.get().hasChild("d2"));
        assertTrue(DepartmentDALEx.get().isExist("departmentname", "A"));

        DepartmentDALEx.get().deleteTable();
        // After deleteTable, findAll returns an empty list, not null.
        assertTrue(DepartmentDALEx.get().findAll().isEmpty());
    }
}
