package com.valsaro.weshop.module.share;

import java.io.Serializable;

public class AccessToken implements Serializable {


    /**
     * Kept fixed so stored token files still deserialize; a mismatch makes revertAccessToken
     * return null.
     */
    private static final long serialVersionUID = 7322593516469872908L;
    public String accessToken;//The string used within access signatures.
    public Long
            expiresIn; //expires_in + System.currentTimeMillis()/1000, so the expiry time can be compared with the current time.
    public String refreshToken;//The string used to refresh access token.
    public String tokenType;//e.g. sina
    public String userName;//Screenname
    public String userId;//uid of the account
}
