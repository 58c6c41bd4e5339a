/*
 * Models a set of access rights as a BitSet whose bits are indexed by the Position constants, with
 * one getter and one setter per right. getPosition translates short type codes to those bit
 * positions, so a right can also be read by code. Static helpers build default and preset
 * permissions, merge two permissions bitwise, and report which rights changed between two
 * permissions, keyed by the Actions display names. getDefaultPermSet and imposeDefaultPermissions
 * work on maps keyed "project" or by folder ID, and imposeDefaultPermissions makes every entry
 * grant at least VIEW. A modified flag records whether a setter ran since the last clear.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.BitFlag;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Permission Utilities
 *
 */
public class Permission implements Serializable {
    private static final long serialVersionUID = 1L;
    // Permission Types
    public static final short ALL              = 0;
    public static final short VIEW             = 1;
    public static final short ADD              = 2;
    public static final short UPDATE           = 3;
    public static final short DELETE           = 4;
    public static final short CHECKOUT         = 5;
    public static final short STARTSTOPAPPROVAL = 6;
    public static final short DOWNLOAD         = 7;
    public static final short CHANGETASK       = 8;
    public static final short ISPROJECTMGR     = 9;
    public static final short CHANGEAPPROVAL   = 10;
    public static final short CHANGEBOM        = 11;
    /**
     * Bits 0 to 10 hold the eleven rights named in Position; a clear bit means the right is not
     * granted.
     */
    protected BitSet _permBitSet = new BitSet();
    /**
     * Each single-right setter and setPermBitSet set this to true, only clear resets it, and copy
     * carries it over from the source.
     */
    protected boolean _Modified = false;
    /**
     * Key of the project entry in permission maps; getDefaultPermSet writes the same text as a
     * literal.
     */
    public static final String PROJECT="project";
    
    
    /**
     * Display names used as the keys of the map returned by getPermissionDifferences.
     */
    public static class  Actions
    {
        public static final String VIEW = "View";
        public static final String ADD = "Add";
        public static final String UPDATE = "Update";
        public static final String DELETE = "Delete";
        public static final String CHECKIN = "Checkin";
        public static final String STARTSTOPAPPROVAL = "StartStopApproval";
        public static final String DOWNLOAD = "Download";
        public static final String CHANGETASK = "Change Task";
        public static final String ISPROJECTMGR = "Manager";
        public static final String CHANGEAPPROVAL = "Change Approval";
        public static final String CHANGEBOM = "Change BOM";

      public static List<String> getDisplayOrder()
      {
         // Lists ten of the names in the order shown to users, which differs from the bit order
         // and leaves out ISPROJECTMGR.
         String orderedPermissionList[] = {VIEW, ADD, UPDATE, DELETE, DOWNLOAD, CHECKIN, STARTSTOPAPPROVAL, CHANGEAPPROVAL, CHANGETASK, CHANGEBOM};
         // A new array is wrapped on each call, so the list is fixed-size (add or remove throws
         // UnsupportedOperationException) and one caller's set calls do not show in another
         // caller's list.
         return Arrays.asList(orderedPermissionList);
      }

    }
    
    /**
     * Bit indexes into _permBitSet used by every getter and setter and by getPosition; renumbering
     * one changes how stored sets and BitFlag values are read.
     */
    public class Position 
    {
        public static final int VIEW = 0;
        public static final int ADD = 1;
        public static final int UPDATE = 2;
        public static final int DELETE = 3;
        public static final int CHECKIN = 4;
        public static final int STARTSTOPAPPROVAL = 5;
        public static final int DOWNLOAD = 6;
        public static final int CHANGETASK = 7;
        public static final int ISPROJMANAGER = 8;
        public static final int CHANGEAPPROVAL = 9;
        public static final int CHANGEBOM = 10;
    }

    public static Permission permissionForListAdminOnListManagerProject() 
    {
       // Grants VIEW, ADD, CHECKIN, DELETE and DOWNLOAD but leaves UPDATE and the approval, task,
       // manager and BOM rights off; the setters leave the result marked modified.
       Permission permission = new Permission();
       permission.setView(true);
       permission.setAdd(true);
       permission.setCheckin(true);
       permission.setDelete(true);
       permission.setDownload(true);
       return permission;
    }

    /**
     * The permission whose bit of each Position is set in flag (bit n of the flag is Position n).
     */
    public static Permission fromBitFlag(BitFlag flag)
    {
        Permission permission = new Permission();
        // The int is widened as unsigned so a negative value does not sign-extend into bits 32 to
        // 63; a value of 5 (binary 101) sets VIEW and UPDATE. Bits above 10 are kept too, though
        // no getter reads them, and the modified flag stays false because no setter runs.
        permission._permBitSet = BitSet.valueOf(new long[] { Integer.toUnsignedLong(flag.getValue()) });
        return permission;
    }

    public Permission() 
    {
        // Leaves a new permission with no rights and not modified.
        clear();
    }

    public void clear() 
    {
        _permBitSet.clear();
        _Modified = false;
    }

    public void copy(Permission perm) 
    {
        // Cloning keeps the two permissions independent, so later changes to either set do not
        // show in the other; a null argument fails with NullPointerException.
        _permBitSet = (BitSet)perm.getPermBitSet().clone();
        _Modified = perm.isModified();
    }

    private boolean isModified() 
    {
        return _Modified;
    }

    public boolean isAdd() 
    {
        return _permBitSet.get(Position.ADD);
    }

    public boolean isCheckin() 
    {
        return _permBitSet.get(Position.CHECKIN);
    }

    public boolean isStartStopApproval() 
    {
        return _permBitSet.get(Position.STARTSTOPAPPROVAL);
    }

    public boolean isDelete() 
    {
        return _permBitSet.get(Position.DELETE);
    }

    public boolean isDownload() 
    {
        return _permBitSet.get(Position.DOWNLOAD);
    }

    public boolean isUpdate() 
    {
        return _permBitSet.get(Position.UPDATE);
    }

    public boolean isView() 
    {
        return _permBitSet.get(Position.VIEW);
    }

    public boolean isChangeTask() 
    {
        return _permBitSet.get(Position.CHANGETASK);
    }

    public boolean isProjectManager() 
    {
        return _permBitSet.get(Position.ISPROJMANAGER);
    }

    public boolean isChangeApproval() 
    {
        return _permBitSet.get(Position.CHANGEAPPROVAL);
    }

    public boolean isChangeBOM() 
    {
        return _permBitSet.get(Position.CHANGEBOM);
    }

    public void setAdd(boolean add) 
    {
        // Every setter writes one bit and marks the permission modified, even when the bit already
        // held that value.
        _permBitSet.set(Position.ADD, add);
        _Modified = true;
    }

    public void setCheckin(boolean checkin) 
    {
        _permBitSet.set(Position.CHECKIN, checkin);
        _Modified = true;
    }

    public void setStartStopApproval(boolean startStopApproval) 
    {
        _permBitSet.set(Position.STARTSTOPAPPROVAL, startStopApproval);
        _Modified = true;
    }

    public void setDelete(boolean delete) 
    {
        _permBitSet.set(Position.DELETE, delete);
        _Modified = true;
    }

    public void setDownload(boolean download) 
    {
        _permBitSet.set(Position.DOWNLOAD, download);
        _Modified = true;
    }

    public void setUpdate(boolean update) 
    {
        _permBitSet.set(Position.UPDATE, update);
        _Modified = true;
    }

    public void setView(boolean view) 
    {
        _permBitSet.set(Position.VIEW, view);
        _Modified = true;
    }

    public void setChangeTask(boolean changeTask) 
    {
        _permBitSet.set(Position.CHANGETASK, changeTask);
        _Modified = true;
    }

    public void setIsProjectManager(boolean changeTask) 
    {
        _permBitSet.set(Position.ISPROJMANAGER, changeTask);
        _Modified = true;
    }

    public void setChangeApproval(boolean changeApproval) 
    {
        _permBitSet.set(Position.CHANGEAPPROVAL, changeApproval);
        _Modified = true;
    }

    public void setChangeBOM(boolean changeBOM) 
    {
        _permBitSet.set(Position.CHANGEBOM, changeBOM);
        _Modified = true;
    }

    /**
     * Get the bit position of this permission
     *
     * @param permission
     * @return The bit position, or -1 for ALL and unknown types
     */
    public int getPosition(short permission) 
    {
        switch(permission) 
        {
            case Permission.ALL:
                return -1;
            case Permission.VIEW:
                return Position.VIEW;
            case Permission.ADD:
                return Position.ADD;
            case Permission.UPDATE:
                return Position.UPDATE;
            case Permission.DELETE:
                return Position.DELETE;
            // CHECKOUT shares the checkin bit, so the code 5 reads and reports Position.CHECKIN
            // (4).
            case Permission.CHECKOUT:
                return Position.CHECKIN;
            case Permission.STARTSTOPAPPROVAL:
                return Position.STARTSTOPAPPROVAL;
            case Permission.DOWNLOAD:
                return Position.DOWNLOAD;
            case Permission.CHANGEAPPROVAL:
                return Position.CHANGEAPPROVAL;
            case Permission.CHANGETASK:
                return Position.CHANGETASK;
            case Permission.ISPROJECTMGR:
                return Position.ISPROJMANAGER;
            case Permission.CHANGEBOM:
                return Position.CHANGEBOM;
            default:
                return -1;
        }
    }

    /**
     * Get the boolean value of the bit for the specified permission type
     *
     * @param permType
     * @return The boolean value
     */
    public boolean getValueByPosition(short permType) 
    {
        int position = getPosition(permType);

        // BitSet.get rejects a negative index with IndexOutOfBoundsException, so ALL or an unknown
        // code throws here rather than returning false; callers must pass a concrete right.
        return _permBitSet.get(position);
    }

    /**
     * Get default permission
     */
    public static Permission getDefault() 
    {
            // Grants VIEW only; getFolderDefault builds the same set, so project and folder
            // entries start out alike.
            Permission perm = new Permission();
            perm.setView(true);
            return perm;
    }

    /**
     * Get default folder permission
     */
    public static Permission getFolderDefault() 
    {
            Permission perm = new Permission();
            perm.setView(true);
            return perm;
    }


    /**
     * The default permissions of a project and its folders, keyed "project" and by folder ID, as
     * the permission history compares them.
     */
    public static HashMap<String, Permission> getDefaultPermSet(Vector<Folder> folders)
    {
            HashMap<String, Permission> permSet = new HashMap<String, Permission>();
            permSet.put("project", getDefault());
            // A null vector yields a map with only the project entry, and folders sharing an ID
            // collapse into one key; each entry is its own Permission object.
            if (folders != null) {
                for (Folder folder : folders) {
                    permSet.put(folder.getObjectID(), getFolderDefault());
                }
            }
            return permSet;
    }

    /**
     * Grant all permissions
     */
    public void setAdminPerm() 
    {
        // Sets all eleven bits, but unlike the single setters it leaves _Modified as it was.
        _permBitSet.set(Position.ADD, true);
        _permBitSet.set(Position.CHECKIN, true);
        _permBitSet.set(Position.STARTSTOPAPPROVAL, true);
        _permBitSet.set(Position.DELETE, true);
        _permBitSet.set(Position.DOWNLOAD, true);
        _permBitSet.set(Position.UPDATE, true);
        _permBitSet.set(Position.VIEW, true);
        _permBitSet.set(Position.CHANGETASK, true);
        _permBitSet.set(Position.ISPROJMANAGER, true);
        _permBitSet.set(Position.CHANGEAPPROVAL, true);
        _permBitSet.set(Position.CHANGEBOM, true);
    }

    public BitSet getPermBitSet() 
    {
        // Returns the live set, not a copy, so changes made through it alter this permission
        // without marking it modified.
        return _permBitSet;
    }

    private void setPermBitSet(BitSet set)  
    {
        // Cloning keeps the caller's set apart from this permission; only ORPermissions calls this
        // private setter.
        _permBitSet = (BitSet)set.clone();
        _Modified = true;
    }

    public static Permission ORPermissions(Permission permOne, Permission permTwo) 
    {
        // A null argument means no permission on that side; only when both are null is there
        // nothing to merge.
        if(permOne == null && permTwo == null)
        {
            return null;
        }

        Permission perm = new Permission();

        // With one side null the result is a copy of the other, its modified flag included.
        if(permOne == null) 
        {
            perm.copy(permTwo);
        }
        else 
        {
            if(permTwo == null) 
            {
                perm.copy(permOne);
            }
            else 
            {
                // Cloning leaves permOne untouched by the or; VIEW and ADD (bits 0 and 1) merged
                // with DELETE (bit 3) give bits 0, 1 and 3, and setPermBitSet marks the result
                // modified.
                BitSet resultBitSet = (BitSet)permOne.getPermBitSet().clone();

                resultBitSet.or(permTwo.getPermBitSet());

                perm.setPermBitSet(resultBitSet);
            }
        }
        return perm;
    }

    public static HashMap<String, Boolean> getPermissionDifferences(Permission prevPerm, Permission curPerm) 
    {
        // Holds only the rights whose value differs, keyed by the Actions name with the current
        // value; prev VIEW against cur VIEW plus ADD gives {"Add": true}.
        HashMap<String, Boolean> permInfo = new HashMap<String, Boolean>();

        // A null side counts as an empty permission, so a null current against a prev of VIEW
        // gives {"View": false}.
        if(prevPerm == null) 
        {
            prevPerm = new Permission();
        }
        if(curPerm == null) 
        {
            curPerm = new Permission();
        }

        if(prevPerm.isView() != curPerm.isView()) 
        {
            permInfo.put(Permission.Actions.VIEW, new Boolean(curPerm.isView()));
        }

        if(prevPerm.isAdd() != curPerm.isAdd()) 
        {
            permInfo.put(Permission.Actions.ADD, new Boolean(curPerm.isAdd()));
        }
        if(prevPerm.isUpdate() != curPerm.isUpdate()) 
        {
            permInfo.put(Permission.Actions.UPDATE, new Boolean(curPerm.isUpdate()));
        }
        if(prevPerm.isDelete() != curPerm.isDelete()) 
        {
            permInfo.put(Permission.Actions.DELETE, new Boolean(curPerm.isDelete()));
        }
        if(prevPerm.isCheckin() != curPerm.isCheckin()) 
        {
            permInfo.put(Permission.Actions.CHECKIN, new Boolean(curPerm.isCheckin()));
        }

        if(prevPerm.isStartStopApproval() != curPerm.isStartStopApproval()) 
        {
            permInfo.put(Permission.Actions.STARTSTOPAPPROVAL, new Boolean(curPerm.isStartStopApproval()));
        }
   
        if(prevPerm.isDownload() != curPerm.isDownload()) 
        {
            permInfo.put(Permission.Actions.DOWNLOAD, new Boolean(curPerm.isDownload()));
        }
        
        if(prevPerm.isChangeTask() != curPerm.isChangeTask()) 
        {
            permInfo.put(Permission.Actions.CHANGETASK, new Boolean(curPerm.isChangeTask()));
        }
        
        if (prevPerm.isProjectManager() != curPerm.isProjectManager())
        {
            permInfo.put(Permission.Actions.ISPROJECTMGR, new Boolean(curPerm.isProjectManager()));
        }

        if(prevPerm.isChangeApproval() != curPerm.isChangeApproval()) 
        {
            permInfo.put(Permission.Actions.CHANGEAPPROVAL, new Boolean(curPerm.isChangeApproval()));
        }

        if(prevPerm.isChangeBOM() != curPerm.isChangeBOM()) 
        {
            permInfo.put(Permission.Actions.CHANGEBOM, new Boolean(curPerm.isChangeBOM()));
        } 

        return permInfo;
    }

    public static boolean isPermissionsEqual(Permission perm1, Permission perm2) 
    {
        // Equal when no named right differs; two nulls, or a null and an empty permission, count
        // as equal, and bits above 10 are not compared.
        HashMap<String, Boolean> diff = getPermissionDifferences(perm1, perm2);

        return diff.isEmpty();
    }

    public static void imposeDefaultPermissions(HashMap<String, Permission> permSet) 
    {
        // Iterates a snapshot of the keys, so the put below never runs while the map's own key
        // view is being iterated.
        Vector<String> keys = new Vector<String>(permSet.keySet());
        for(String key : keys) 
        {
            Permission curPerm = permSet.get(key);
            // If they can't view the object, we'll give them view
            if ((curPerm == null) || (!curPerm.isView())) 
            {
                // ORing keeps every right the entry already has and adds VIEW: an entry holding
                // only ADD becomes ADD plus VIEW, and a null entry becomes view-only. The
                // "project" key takes getDefault and every other key takes getFolderDefault.
                Permission newPerms=Permission.ORPermissions(curPerm, PROJECT.equals(key)?Permission.getDefault():Permission.getFolderDefault());
                permSet.put(key, newPerms);
            }
        }
    }
}
