/*
 * Serializable holder for a user's numeric id plus four string identifiers (USER_ID, VERIFY,
 * DEVICEID, MACADDRESS), with plain getters, setters and a toString that prints all five values.
 */
package com.draderel.lovepolling.data;

import java.io.Serializable;

public class BeanUser implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7400408795284455413L;
	private long id;
	/**
	 * The string fields start as "" rather than null, so the getters and toString print empty text
	 * until a setter runs.
	 */
	public String USER_ID = "";
	public String VERIFY = "";
	public String DEVICEID = "";
	public String MACADDRESS = "";
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getVERIFY() {
		return VERIFY;
	}

	public void setVERIFY(String vERIFY) {
		VERIFY = vERIFY;
	}

	public String getDEVICEID() {
		return DEVICEID;
	}
	
	public void setDEVICEID(String dEVICEID) {
		DEVICEID = dEVICEID;
	}

	public String getMACADDRESS() {
		return MACADDRESS;
	}

	public void setMACADDRESS(String mACADDRESS) {
		MACADDRESS = mACADDRESS;
	}

	@Override
	public String toString() {
		return "BeanUser [id=" + id + ", USER_ID=" + USER_ID + ", VERIFY="
				+ VERIFY + ", DEVICEID=" + DEVICEID + ", MACADDRESS="
				+ MACADDRESS + "]";
	}
	
}
