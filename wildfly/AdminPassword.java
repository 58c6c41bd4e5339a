// Gives the seeded ADMIN user (00001_0000000001) its first password, as an installation does:
// the user is loaded and saved through the program's own UserDB, which hashes the password with
// PasswordHashingUtility's latest version and a fresh salt. wildfly/start.sh runs it with the JDK's
// source launcher on the new database, before the server opens it.
// Usage: java -cp <classes>:<libs>:<h2 jar> wildfly/AdminPassword.java <jdbc url> <admin.properties>
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

public class AdminPassword {

	public static void main(String[] args) throws Exception {
		Properties admin = new Properties();
		try (Reader in = new FileReader(args[1])) {
			admin.load(in);
		}
		try (Connection connection = DriverManager.getConnection(args[0], "sa", "sa")) {
			AppContext ctx = new AppContext();
			ctx.setSiteID(1);
			ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter());
			ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter());
			ctx.setConnection(connection);
			ctx.setIdGenerator(new SitesIdGenerator(connection));
			UserDB userDB = new UserDB();
			User user = new User();
			if (!userDB.load(ctx, "00001_0000000001", user)) {
				throw new IllegalStateException("the schema seeds no ADMIN user");
			}
			user.setPassword(admin.getProperty("password"));
			userDB.update(ctx, user);
		}
	}
}
