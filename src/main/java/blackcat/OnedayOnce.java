/*
 * Reloads the mail UID cache once per calendar day, using the ONEDAYONCEDATE option row as the
 * marker.
 */
package blackcat;

import common.db.DBQuery;
import common.mail.UIDCache;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每天一次的工作：按ts_mail重新载入邮件UID缓存（夜间处理设置的缓存标志由此生效）。
 * 当天是否已做记在选项ONEDAYONCEDATE中
 */
public class OnedayOnce {

	public void doOnedayOnce() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The update changes a row only while the stored date differs from today, so later calls
		// on the same day skip init.
		if (DBQuery.update("enter", "", "update ts_opt set c_curval = ? where c_id = 'ONEDAYONCEDATE' and isnull(c_curval, '') <> ?",
				today, today) == 1) {
			UIDCache.init();
		}
	}
}
