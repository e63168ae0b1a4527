/*
 * Stand-in for the outside SNMP library (not to be had): the settings of one SNMPv3 user at one
 * agent. An applet is only kept; requests still go straight to the agent.
 */
package com.adventnet.snmp.beans;

import java.applet.Applet;

public class SnmpTarget extends SnmpServer {

	private Applet applet = null;

	public SnmpTarget() {
	}

	public SnmpTarget(Applet applet) {
		this.applet = applet;
	}

	/** Only SNMPv3 is spoken here, so the version is not kept. */
	public void setSnmpVersion(int version) {
	}

	/** In seconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTargetHost(String host) {
		targetHost = host;
	}

	public void setTargetPort(int port) {
		targetPort = port;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
	public void setSecurityLevel(byte level) {
		securityLevel = level;
	}

	/** 20 none, 21 MD5, 22 SHA. */
	public void setAuthProtocol(int protocol) {
		authProtocol = protocol;
	}

	public void setAuthPassword(String password) {
		authPassword = password;
	}

	/** 51 none, 50 CBC-DES, 49 CFB-AES-128. */
	public void setPrivProtocol(int protocol) {
		privProtocol = protocol;
	}

	public void setPrivPassword(String password) {
		privPassword = password;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
