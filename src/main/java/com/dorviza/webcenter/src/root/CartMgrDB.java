package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class CartMgrDB extends BaseMgr

{
	
	private final CartItemDB cartItemDB = new CartItemDB();
	private final CartDB cartDB = new CartDB();

	
	public CartMgrDB() 
	{
	}
	
	
	protected void setupResultFields(SqlSelectFormatter aFormatter)
	{
	    // Cart fields
	    aFormatter.addResultField("C_Name");
	    aFormatter.addResultField("C_Id");
	    aFormatter.addResultField("C_Deleted");
	    aFormatter.addResultField("C_Last_Modified");
	    aFormatter.addResultField("C_User_Id");

	    // Cart item fields
	    aFormatter.addResultField("CI_Id");
	    aFormatter.addResultField("CI_Deleted");
	    aFormatter.addResultField("CI_Last_Modified");
	    aFormatter.addResultField("CI_Cart_Id");
	    aFormatter.addResultField("CI_Project_Id");
	    aFormatter.addResultField("CI_Doc_Version_Id");
	}
	
	
	/**
	 * Appends to aCartList without clearing it. Each row of the view holds one cart plus one of
	 * its items, so carts are rebuilt by grouping rows.
	 */
	public boolean loadCartListWithCartItemsForUser(AppContext aContext, String aUserID, boolean anOrderByName, List<Cart> aCartList, Vector<Criteria> someFilterCriteria) throws java.sql.SQLException, java.lang.Exception
	{
		SqlSelectFormatter _ss = aContext.getSqlSelectFormatter();
		// The formatter comes from the context and may still hold an earlier query.
		_ss.clear();

		// join cart and cart items 
		_ss.setView("cart_cartitems_viewQ");
	
		setupResultFields(_ss);
		
		// note: also cart items must not be deleted, because we have up to one row for every cart item
	    _ss.addBooleanWhereField(false, "C_Deleted");
	    _ss.addBooleanWhereField(false, "CI_Deleted");
	    
	    _ss.addIdWhereField(aUserID, "C_User_Id", (short) 1);
		
		if (someFilterCriteria != null)
		{
			Filter _filter = new Filter();
			_filter.buildWhereClause(_ss, someFilterCriteria);
		}
		
		if (anOrderByName == true)
			_ss.addOrderByField("C_Name", (short) 4);
		
		try (Statement _stmt = aContext.getConnection().createStatement();
			ResultSet _rs = _stmt.executeQuery(_ss.getStatement()))
		{
		    Cart _cart = null;
		    String _newID;
		    Map<String, Cart> _cartsByID = new HashMap<String, Cart>();
		    CartItem _cartItem;
		    
		    while(_rs.next())
		    {
		        _newID = JdbcUtility.getID(_rs, "C_Id");
		        
		        // a new cart starts the first time its cart id is seen, in whatever row order
		        _cart = _cartsByID.get(_newID);
		        if (_cart == null)
		        {
		            _cart = new Cart();
		            cartDB.loadDataFromView(_rs, _cart);
		            aCartList.add(_cart);
		        	_cartsByID.put(_newID, _cart);
		        }
		        
		        _cartItem = new CartItem();
		        cartItemDB.loadDataFromView(_rs, _cartItem);
		        _cart.addCartItem(_cartItem);
		    }
		}
		return true;
	}
	
	
	public boolean loadCartWithCartItems(AppContext aContext, String aCartID, Cart theCart) throws java.sql.SQLException, java.lang.Exception
	{
		theCart.setLoaded(false);
		
		SqlSelectFormatter _ss = aContext.getSqlSelectFormatter();
		_ss.clear();

		// join cart and cart items 
		_ss.setView("cart_cartitems_viewQ");
	
		setupResultFields(_ss);
		
		// note: also cart items must not be deleted, because we have up to one row for every cart item
	    _ss.addBooleanWhereField(false, "C_Deleted");
	    _ss.addBooleanWhereField(false, "CI_Deleted");
	    _ss.addIdWhereField(aCartID, "C_Id", (short) 1);
		
		try (Statement _stmt = aContext.getConnection().createStatement();
			ResultSet _rs = _stmt.executeQuery(_ss.getStatement()))
		{
		    CartItem _cartItem;
		    
		    while(_rs.next())
		    {
		    	// we come here once for each cart item
		    	// the first time we have to create the cart object by loading the data from the view
		    	
		    	if (!theCart.isLoaded())
		        {
		            cartDB.loadDataFromView(_rs, theCart);
		    	}
		        
		        _cartItem = new CartItem();
		        cartItemDB.loadDataFromView(_rs, _cartItem);
		        theCart.addCartItem(_cartItem);
		    }
		}
		
		// Stays false when no row matches, so theCart is only marked loaded if at least one row
		// came back.
		return theCart.isLoaded();
	}
	
	
	// load the requested cart of the given user with the cart items
	// note that in the normal case only one cart will be returned
	public boolean loadCartWithCartItemsForUserAndCart(AppContext aContext, String aUserID, String aCartName, boolean anOrderByName, Cart aCart) throws java.sql.SQLException, java.lang.Exception
	{
		aCart.setLoaded(false);
		
		SqlSelectFormatter _ss = aContext.getSqlSelectFormatter();
		_ss.clear();

		// join cart and cart items 
		_ss.setView("cart_cartitems_viewQ");
	
		setupResultFields(_ss);
		
		// note: also cart items must not be deleted, because we have up to one row for every cart item
	    _ss.addBooleanWhereField(false, "C_Deleted");
	    _ss.addBooleanWhereField(false, "CI_Deleted");
	    _ss.addStringWhereField(aCartName, "C_Name");
	    _ss.addIdWhereField(aUserID, "C_User_Id", (short) 1);
		
		if (anOrderByName == true)
			_ss.addOrderByField("C_Name");
		
		try (Statement _stmt = aContext.getConnection().createStatement();
			ResultSet _rs = _stmt.executeQuery(_ss.getStatement()))
		{
		    CartItem _cartItem;

		    while(_rs.next())
		    {
		        // we come here once for each cart item
		        // the first time we have to create the cart object by loading the data from the view
		        
		    	if (!aCart.isLoaded())
		        {
		    		cartDB.loadDataFromView(_rs, aCart);
		    	}

		    	_cartItem = new CartItem();
		        cartItemDB.loadDataFromView(_rs, _cartItem);
		        aCart.addCartItem(_cartItem);
		    }
		}
		return aCart.isLoaded();
	}

	
	public void deleteAllCartsForUser(AppContext aContext, String aUserID) throws java.sql.SQLException, java.lang.Exception
	{
		CartDB _cartDB = new CartDB();
		CartItemDB _cartItemDB = new CartItemDB();
		List<Cart> _cartList = new ArrayList<Cart>();		
		
		loadCartListWithCartItemsForUser(aContext, aUserID, false, _cartList, null);
		
		// Items are marked deleted before their cart, in the same order that cleanup uses.
		for (Cart _cart : _cartList) 
		{
			List<CartItem> _cartItems = _cart.getCartItems();
			
			for (CartItem _cartItem : _cartItems) _cartItemDB.markAsDeleted(aContext, _cartItem.getObjectID());
			
			_cartDB.markAsDeleted(aContext, _cart.getObjectID());
		}
	}
	
	
	public void clearDefaultUserCartItems(AppContext aContext, String aUserID) throws java.sql.SQLException, java.lang.Exception
	{
		CartItemDB _cartItemDB = new CartItemDB();
		Cart _defCart = new Cart(); 
		
		// Only the items are marked deleted; the cart itself stays.
		if (loadCartWithCartItemsForUserAndCart(aContext, aUserID, "My Cart", false, _defCart))
		{
			List<CartItem> _cartItems = _defCart.getCartItems();
			
			for (CartItem _cartItem : _cartItems) _cartItemDB.markAsDeleted(aContext, _cartItem.getObjectID());
		}
	}
	
	
	
    public static void cleanup(AppContext aContext, int aCleanupDistance, AtomicBoolean isRunning) throws java.sql.SQLException, java.lang.Exception
    {
    	// cart items are cleaned up before the carts they belong to
    	cleanup(aContext, aCleanupDistance, isRunning, 
    			"Cart_Item",  
    			new CartItemDB());
    	// The cart pass is skipped if the run was stopped during the item pass.
    	if (isRunning.get())
    		cleanup(aContext, aCleanupDistance, isRunning, 
    				"Cart",  
    				new CartDB());
    }




}
