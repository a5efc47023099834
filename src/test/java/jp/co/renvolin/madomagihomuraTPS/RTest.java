/*
 * Checks that every field of every nested class of R names a resource with the same entry and the
 * same type.
 */
package jp.co.renvolin.madomagihomuraTPS;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RTest {
	@Test
	public void everyFieldNamesAResourceOfItsTypeAndName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// For example, R.raw.se1 must be the entry "se1" of type "raw".
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// Fields are static ints, so they are read with a null target.
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						field.getName(), res.getResourceEntryName(id));
				// The nested class's simple name has to match the resource's type name.
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
	}
}
