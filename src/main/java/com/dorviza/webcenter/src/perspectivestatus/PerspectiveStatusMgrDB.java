/*
 * Saves and queries perspective status records in the Perspective_Status table, delegating row
 * writes and row mapping to PerspectiveStatusDB. Statuses are found either by document version and
 * perspective name or as a batch of started statuses older than a given age. Both queries leave
 * out deleted rows and wrap SQL failures in the remote exception after logging the query.
 */
package com.dorviza.webcenter.src.perspectivestatus;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerspectiveStatusMgrDB
{
	private final static Logger logger = LogMgr.getLogger(PerspectiveStatusMgrDB.class);

	/**
	 * IDs stored in the Status_Id column; getPendingStatuses selects rows that are still in the
	 * started status.
	 */
	public static class StatusTypes {
		public static final String started = "00001_0000000002";
		public static final String success = "00001_0000000003";
		public static final String warning = "00001_0000000004";
		public static final String error = "00001_0000000005";
	}

	public void saveStatus(AppContext ctx, PerspectiveStatus perspectiveStatus) throws Exception
	{
		PerspectiveStatusDB perspectiveStatusDB = new PerspectiveStatusDB();
		// An object ID that already has the generated ID format is treated as an existing row and
		// updated; otherwise a new site-scoped ID is generated and the status is inserted.
		if(IdGenerator.isIDFormat(perspectiveStatus.getObjectID())) {
			perspectiveStatusDB.update(ctx, perspectiveStatus);
		}
		else {
			String id = ctx.getIdGenerator().getNextPerspectiveStatusID(ctx.getSiteID());
			perspectiveStatusDB.insert(ctx, id, perspectiveStatus);
		}
	}

    public PerspectiveStatus getStatus(AppContext ctx, String docVersionId, String perspectiveName)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Perspective_Status");
        formatter.addIdWhereField(docVersionId, "Doc_Version_Id", (short) 1);
        formatter.addStringWhereField(perspectiveName, "Perspective_Name");
        formatter.addNotDeletedWhereField();
        String query = formatter.getStatement();

        PerspectiveStatus perspectiveStatus = null;
        try(Statement s = ctx.getConnection().createStatement())
        {
            try(ResultSet rs = s.executeQuery(query))
            {
                // Only the first matching row is used, and null is returned when none matches.
                if(rs.next())
                {
                    perspectiveStatus = new PerspectiveStatus();
                    new PerspectiveStatusDB().loadData(rs, perspectiveStatus);
                    perspectiveStatus.successfulUpdate();
                }
            }
        }
        catch(SQLException e)
        {
            logger.log(Level.SEVERE, "Failed to get perspective status: " + query, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return perspectiveStatus;
    }

    public List<PerspectiveStatus> getPendingStatuses(AppContext ctx, long ageThresholdMS)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Perspective_Status");
        formatter.addStringWhereField(StatusTypes.started, "Status_Id");
        // Only started statuses that have Cloud_Data set are returned as pending.
        formatter.addIsNotNullWhereField("Cloud_Data");
        // The cutoff is the current time minus the threshold. For example, an ageThresholdMS of
        // 600000 puts the cutoff ten minutes before now, and Started_Date is compared with that
        // value.
        Timestamp ageThreshold = new Timestamp(System.currentTimeMillis() - ageThresholdMS);
        formatter.addTimestampWhereField(ageThreshold, "Started_Date", (short) 2);
        formatter.addNotDeletedWhereField();
        String query = formatter.getStatement();

        List<PerspectiveStatus> perspectiveStatusList = new ArrayList<PerspectiveStatus>();
        try(Statement s = ctx.getConnection().createStatement())
        {
            try(ResultSet rs = s.executeQuery(query))
            {
                // One loader is created before the loop and reused for every row.
                PerspectiveStatusDB perspectiveStatusDB = new PerspectiveStatusDB();
                while(rs.next())
                {
                    PerspectiveStatus perspectiveStatus = new PerspectiveStatus();
                    if(perspectiveStatusDB.loadData(rs, perspectiveStatus))
                    {
                        perspectiveStatus.successfulUpdate();
                        perspectiveStatusList.add(perspectiveStatus);
                    }
                }
            }
        }
        catch(SQLException e)
        {
            logger.log(Level.SEVERE, "Failed to get pending perspective statuses: " + query, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return perspectiveStatusList;
    }
}
