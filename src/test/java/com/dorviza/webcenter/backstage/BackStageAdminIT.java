package com.dorviza.webcenter.backstage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the remote bean is found by its
 * interface's JNDI_NAME through RemoteBeanFinder and answers over the EJB client.
 */
class BackStageAdminIT {

    @Test
    void remoteBeanChecksServerFolders() throws Exception {
        BackStageAdmin admin = RemoteBeanFinder.findException(BackStageAdmin.class);
        assertNotNull(admin);
        Path dir = Files.createTempDirectory("backstage");
        assertTrue(admin.CheckServerAccessibility(dir.toString()));
        assertFalse(admin.CheckServerAccessibility(dir.resolve("missing").toString()));
    }
}
