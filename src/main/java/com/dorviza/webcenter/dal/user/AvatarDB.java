/*
 * Maps avatar rows to Avatar objects through one static mapping of user ID, file pointer ID and
 * file name, which the base class gets from tableDefinition(). It also lists the avatars of one
 * user whose deleted flag is false.
 */
package com.dorviza.webcenter.dal.user;

import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.trait.ICleanupTrait;
import com.dorviza.webcenter.generated.QAvatarTable;
import com.dorviza.webcenter.src.root.Avatar;

import java.util.List;

public class AvatarDB extends ABaseObjectDB<Avatar, QAvatarTable> implements ICleanupTrait {
    private final static QAvatarTable TABLE = QAvatarTable.TABLE;

    private final static MappingDefinition<Avatar> tableDefinition = MappingDefinition.builder(Avatar.class, TABLE)
        .add(TABLE.userID.link(Avatar::getUserId, Avatar::setUserId))
        .add(TABLE.fPID.link(Avatar::getFilePointerId, Avatar::setFilePointerId))
        .add(TABLE.fileName.link(Avatar::getFileName, Avatar::setFileName))
        .build();

    protected AvatarDB() {
        super(TABLE);
    }

    @Override
    protected MappingDefinition<Avatar> tableDefinition() {
        return tableDefinition;
    }

    @Override
	protected String getIndexName() {
		return "LastAvatarIndex";
	}

    public List<Avatar> loadByUserID(String userObjectId) {
        // The ID is passed to validateID before any query is built, so that check always runs
        // first.
        validateID(userObjectId);
        return wcrQuery.select(query -> query.select(tableDefinition)
                .from(TABLE)
                .where(TABLE.userID.eq(userObjectId).and(TABLE.deleted.isFalse()))
        );
    }
}
