/*
 * Reads template projects (rows of the Projects view marked IsTemplate and not Deleted) into
 * Template objects, one page at a time. loadList builds its query in the context's shared SQL
 * formatter, adds any caller criteria, runs it and refills the caller's list, while paged view
 * listing is passed on to ProjectMgrDB.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import jakarta.enterprise.inject.Vetoed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Vetoed
public class TemplateMgrDB extends TemplateDB
{
	private static final Logger logger = LogMgr.getLogger(TemplateMgrDB.class);
	
	public boolean loadList(final AppContext ctx, List<Template> objectList, List<Criteria> filterList) throws SQLException, Exception 
	{
		// Asks for the first page with up to 10000 rows.
		return loadList(ctx, objectList, filterList, 1, 10000);
	}
	
	public boolean loadList(final AppContext ctx,List<Template> templateList,List<Criteria> filterList,int page,int maxCount) throws SQLException, Exception 
	{
		boolean retval;
		// Pages are 1-based here but zero-based for getPagedStatement, so page 0 or below becomes
		// 1 and is sent as 0.
		if (page < 1)
			page = 1;
		
		SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
		
		// The formatter comes from the context, so it is cleared to drop any earlier query's
		// fields.
		formatter.clear();
		
		formatter.setView("Projects");	
		if( CollectionUtils.checkForValue(filterList)) 
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter,filterList);	
		}
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addBooleanWhereField(true, "IsTemplate");
		formatter.addOrderByField("ProjectName");
		
		TemplateDB templateDB = new TemplateDB();
		String query = formatter.getPagedStatement(page-1, maxCount);

		try(Statement s = ctx.getConnection().createStatement();ResultSet rs = s.executeQuery(query);)
		{	
			// The list is cleared only once the query has run, so a failing query leaves the
			// caller's list as it was.
			templateList.clear();
			while (rs.next()) 
			{
				Template template = new Template();
				templateDB.loadData(rs, template);
				template.successfulUpdate();
				templateList.add(template);
			}
			retval = true;
		}
		catch (SQLException ex) 
		{
			logger.log(Level.SEVERE,"TemplateMgrDB::loadList",ex);
			// The exception is thrown again after logging, so the method never returns false.
			throw ex;
		}
		return retval;
	}
	
	public Pair<Integer, Vector<ProjectView>> loadTemplateListViewByPage(AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws SQLException,Exception
	{
		// The shared project paging code does the work, with a literal true added to the caller's
		// arguments.
		return ProjectMgrDB.loadListViewByPage(ctx, filterList, pageNumber, pageSize,true, pageSorting);
	}
}
