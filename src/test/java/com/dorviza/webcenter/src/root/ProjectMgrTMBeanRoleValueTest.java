package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * How a role assignment value names its member, as role assignment by values and the workflow's
 * project member nodes read it: a group name, "user [group]" for a user who is a member of the
 * group, or a user alone.
 */
class ProjectMgrTMBeanRoleValueTest {

    @Test
    void aValueNamesAGroupAUserOfAGroupOrAUser() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:rolevalue;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE")) {
            Statement st = con.createStatement();
            st.execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
            st.execute("INSERT INTO Groups (Id, GroupName) VALUES ('00001_0000009001', 'Reviewers'), ('00001_0000009002', 'Admin')");
            st.execute("INSERT INTO Users (Id, UserName, LastName, User_key, Pwrd_Last_Modified) VALUES "
                    + "('00001_0000009011', 'jane', 'Doe', 'k1', CURRENT_TIMESTAMP), ('00001_0000009012', 'bob', 'Roe', 'k2', CURRENT_TIMESTAMP)");
            st.execute("INSERT INTO Users_in_Group (Id, User_Id, Group_Id) VALUES ('00001_0000009021', '00001_0000009011', '00001_0000009002')");
            AppContext ctx = new AppContext(con, 1);
            ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
            ProjectMgrTMBean bean = new ProjectMgrTMBean();

            Group group = new Group();
            User user = new User();
            bean.parseValue(ctx, "Reviewers", new UserDB(), new GroupDB(), new UserInGroupDB(), group, user);
            assertEquals("00001_0000009001", group.getObjectID());
            assertFalse(user.isLoaded());

            group = new Group();
            user = new User();
            bean.parseValue(ctx, "jane [Admin]", new UserDB(), new GroupDB(), new UserInGroupDB(), group, user);
            assertEquals("00001_0000009002", group.getObjectID());
            assertEquals("00001_0000009011", user.getObjectID());

            // bob is no member of Admin: the value names nothing, and is not tried as a user
            group = new Group();
            user = new User();
            bean.parseValue(ctx, "bob [Admin]", new UserDB(), new GroupDB(), new UserInGroupDB(), group, user);
            assertFalse(group.isLoaded() || user.isLoaded());

            group = new Group();
            user = new User();
            bean.parseValue(ctx, "Jane Doe(jane)", new UserDB(), new GroupDB(), new UserInGroupDB(), group, user);
            assertFalse(group.isLoaded());
            assertTrue(user.isLoaded());
            assertEquals("00001_0000009011", user.getObjectID());
            st.execute("DROP ALL OBJECTS");
        }
    }
}
