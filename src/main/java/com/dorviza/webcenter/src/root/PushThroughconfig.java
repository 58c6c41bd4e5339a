/*
 * Holds a push-through configuration as plain fields, with each setter marking the object
 * modified. The sync type is a bit set: the connection-type accessors read and flip the
 * SYNC_PROJECT and SYNC_DOCUMENT bits through setSyncType. The boolean setActive stores 1 or 0
 * through the short setter, so both of these also mark the object modified. isTunnel combines the
 * workflow flag with a resolver check on the destination.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.hacks.ResolverHack;

/**
 * A push-through (workflow connection) configuration: where documents and projects are pushed
 * (destination and archive UNC), how they are renamed, and whether it is active.
 */
public class PushThroughconfig extends BaseObject
{
	/** Bits of the synchronization type: the project (JDF) and the document direction. */
	public static final short SYNC_PROJECT = 0x01;
	/**
	 * Distinct bits, so both can be set at once: 0x03 means project and document.
	 */
	public static final short SYNC_DOCUMENT = 0x02;

	private String _name = "";
	private String _destinationUNC = "";
	private String _docArchiveUNC = "";
	private String _renameTo = "";
	private short _type = 0;
	private short _status = 0;
	private short _active = 0;
	private short _syncType = 0;
	private boolean _workflowConnection = false;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
		_Modified = true;
	}

	public String getDestinationUNC()
	{
		return _destinationUNC;
	}

	public void setDestinationUNC(String destinationUNC)
	{
		_destinationUNC = destinationUNC;
		_Modified = true;
	}

	public String getDocArchiveUNC()
	{
		return _docArchiveUNC;
	}

	public void setDocArchiveUNC(String docArchiveUNC)
	{
		_docArchiveUNC = docArchiveUNC;
		_Modified = true;
	}

	public String getRenameTo()
	{
		return _renameTo;
	}

	public void setRenameTo(String renameTo)
	{
		_renameTo = renameTo;
		_Modified = true;
	}

	public short getType()
	{
		return _type;
	}

	public void setType(short type)
	{
		_type = type;
		_Modified = true;
	}

	public short getStatus()
	{
		return _status;
	}

	public void setStatus(short status)
	{
		_status = status;
		_Modified = true;
	}

	public short getActive()
	{
		return _active;
	}

	public void setActive(short active)
	{
		_active = active;
		_Modified = true;
	}

	public short getSyncType()
	{
		return _syncType;
	}

	public void setSyncType(short syncType)
	{
		_syncType = syncType;
		_Modified = true;
	}

	public boolean isWorkflowConnection()
	{
		return _workflowConnection;
	}

	public void setWorkflowConnection(boolean workflowConnection)
	{
		_workflowConnection = workflowConnection;
		_Modified = true;
	}

	public boolean isProjectConnectionType()
	{
		// Tests only its own bit, so a sync type of 0x02 gives false here and true in
		// isDocumentConnectionType.
		return 0 != (_syncType & SYNC_PROJECT);
	}

	public void setProjectConnectionType(boolean on)
	{
		// Turning the bit off with sync type 0x03 gives 0x03 & ~0x01 = 0x02, keeping the document
		// bit; the cast is needed because the bit arithmetic yields int.
		setSyncType((short) (on ? _syncType | SYNC_PROJECT : _syncType & ~SYNC_PROJECT));
	}

	public boolean isDocumentConnectionType()
	{
		return 0 != (_syncType & SYNC_DOCUMENT);
	}

	public void setDocumentConnectionType(boolean on)
	{
		setSyncType((short) (on ? _syncType | SYNC_DOCUMENT : _syncType & ~SYNC_DOCUMENT));
	}

	public boolean isActive()
	{
		// Any nonzero value counts as active, not just the 1 written by setActive(boolean).
		return 0 != _active;
	}

	public void setActive(boolean active)
	{
		setActive((short) (active ? 1 : 0));
	}

	/**
	 * A workflow connection whose JDF destination resolves to a tunnel.
	 */
	public boolean isTunnel()
	{
		// The null check keeps a null destination from reaching the resolver, and the flag is
		// tested first, so configs that are not workflow connections are never resolved.
		return _workflowConnection && null != _destinationUNC && ResolverHack.resolvesToTunnel(_destinationUNC);
	}
}
