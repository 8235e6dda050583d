/*
 * Checks DBManager's per-user business database. With no saved username getBusinessDb returns
 * null; after closeDatabase and saving a username, the same singleton opens a usable database. A
 * module row written with insertList reads back by its module code, and once the table is dropped
 * insertList writes nothing and the lookup returns null instead of throwing.
 */
package com.mx.torvazo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mx.dj.bagui.PortalRule;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void opensTheUsersDatabaseOnceANameIsSavedEvenAfterAFailedOpen() {
		Context ctx = RuntimeEnvironment.getApplication();
		// No account_username is saved yet, so no user database can be opened.
		assertNull(DBManager.Instance(ctx).getBusinessDb());
		// Closing after the failed open lets the next getBusinessDb call open the database again
		// rather than keep the failed result.
		DBManager.Instance(ctx).closeDatabase();

		PreferencesUtils.putSharePre(ctx, "account_username", "zhangsan");
		BusinessDb db = DBManager.Instance(ctx).getBusinessDb();
		assertNotNull(db);
		BusinessItem item = new BusinessItem();
		item.module_code = "m1";
		item.module_type = "news";
		item.module_name = "新闻";
		item.module_index = "1";
		List<BusinessItem> list = new ArrayList<BusinessItem>();
		list.add(item);
		db.insertList(list);
		// The lookup by module code returns the stored item, so the name round-trips.
		assertEquals("新闻", db.queryBusinessByModuleCode("m1").module_name);

		// without the table the list is quietly not written
		db.dropTable();
		// Writing to the dropped table must not throw; the null lookup below shows that nothing
		// was written.
		db.insertList(list);
		assertNull(db.queryBusinessByModuleCode("m1"));
	}
}
