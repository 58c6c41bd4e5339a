package com.dorviza.webcenter.src.root;

import com.dorviza.util.BitFlag;
import com.dorviza.webcenter.enums.JwtTokenType;

import java.util.Optional;

/**
 * How a login was authorized beyond its user's own rights: the bearer token and the cloud caller
 * it came with, the kind of that token, and the permissions a token elevates the login to. Each
 * part is empty until set.
 */
public class PermissionContext {

	private String _bearerToken = null;
	private String _cloudCallID = null;
	private JwtTokenType _tokenType = null;
	private BitFlag _elevatedPermissions = null;

	public Optional<String> getBearerToken()
	{
		return Optional.ofNullable(_bearerToken);
	}

	public Optional<String> getCloudCallID()
	{
		return Optional.ofNullable(_cloudCallID);
	}

	public Optional<JwtTokenType> getTokenType()
	{
		return Optional.ofNullable(_tokenType);
	}

	public Optional<BitFlag> getElevatedPermissions()
	{
		return Optional.ofNullable(_elevatedPermissions);
	}

	/** The bearer token a login was made with, its kind and the cloud caller it came with. */
	public void setBearerToken(String bearerToken, JwtTokenType tokenType, String cloudCallID)
	{
		_bearerToken = bearerToken;
		_tokenType = tokenType;
		_cloudCallID = cloudCallID;
	}

	public void setElevatedPermissions(BitFlag elevatedPermissions)
	{
		_elevatedPermissions = elevatedPermissions;
	}
}
