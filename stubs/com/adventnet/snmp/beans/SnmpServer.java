/*
 * Stand-in for the outside SNMP library (not to be had): checks an SNMPv3 user against an agent
 * through SNMP4J and keeps the users and their engines in memory and in a JDBC database.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmTimeEntry;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpServer {

	/** The error code of a request at the privacy level that the agent could not decrypt. */
	private static final int PRIV_ERROR = 53;

	protected int timeout = 5;

	protected String targetHost = "localhost";

	protected int targetPort = 161;

	protected String principal = "";

	protected byte securityLevel = 0;

	protected int authProtocol = 20;

	protected String authPassword = "";

	protected int privProtocol = 51;

	protected String privPassword = "";

	protected int errorCode = 0;

	private boolean databaseFlag = false;

	private boolean validate = false;

	private Connection connection = null;

	private final USMUserTable usmTable = new USMUserTable();

	private final SnmpEngineTable engineTable = new SnmpEngineTable();

	public void setV3DatabaseFlag(boolean flag) {
		databaseFlag = flag;
	}

	public void validateUser(boolean validate) {
		this.validate = validate;
	}

	public USMUserTable getUSMTable() {
		return usmTable;
	}

	public SnmpEngineTable getSnmpEngineTable() {
		return engineTable;
	}

	/**
	 * Connects, creates the USM_ENGINES and USM_USERS tables when missing and loads every stored
	 * engine and user that the tables do not hold yet.
	 */
	public void initJdbcParams(String driver, String url, String user, String password)
			throws ClassNotFoundException, SQLException {
		Class.forName(driver);
		connection = DriverManager.getConnection(url, user, password);
		try (Statement st = connection.createStatement()) {
			st.executeUpdate("CREATE TABLE IF NOT EXISTS USM_ENGINES (ENGINE_ID VARCHAR(128) PRIMARY KEY,"
					+ " HOST VARCHAR(255), PORT INTEGER)");
			st.executeUpdate("CREATE TABLE IF NOT EXISTS USM_USERS (USER_NAME VARCHAR(255), ENGINE_ID VARCHAR(128),"
					+ " SECURITY_LEVEL INTEGER, AUTH_PROTOCOL INTEGER, AUTH_PASSWORD VARCHAR(255),"
					+ " PRIV_PROTOCOL INTEGER, PRIV_PASSWORD VARCHAR(255))");
			try (ResultSet rs = st.executeQuery("SELECT ENGINE_ID, HOST, PORT FROM USM_ENGINES")) {
				while (rs.next()) {
					byte[] engineID = OctetString.fromHexString(rs.getString(1)).getValue();
					if (engineTable.getEntry(engineID) == null)
						engineTable.addEntry(new SnmpEngineEntry(rs.getString(2), rs.getInt(3), engineID));
				}
			}
			try (ResultSet rs = st.executeQuery("SELECT USER_NAME, ENGINE_ID, SECURITY_LEVEL, AUTH_PROTOCOL,"
					+ " AUTH_PASSWORD, PRIV_PROTOCOL, PRIV_PASSWORD FROM USM_USERS")) {
				while (rs.next()) {
					byte[] name = rs.getString(1).getBytes();
					SnmpEngineEntry engine = engineTable.getEntry(OctetString.fromHexString(rs.getString(2)).getValue());
					if (engine != null && usmTable.getEntry(name, engine.getEngineID()) == null)
						usmTable.addEntry(new USMUserEntry(name, engine, rs.getInt(3), rs.getInt(4),
								rs.getInt(6), rs.getString(5).getBytes(), rs.getString(7).getBytes()));
				}
			}
		}
		usmTable.setConnection(databaseFlag ? connection : null);
	}

	/**
	 * Checks the user set on this server against the agent and stores it. Returns 1 when stored;
	 * -1 when no engine was discovered; -3 when the user is already known for that engine; -2 when
	 * no authenticated exchange gave the agent's time; 0 when the user's own request failed
	 * (getErrorCode() tells why: PRIV_ERROR for a request at the privacy level that got no answer
	 * or a decryption error report).
	 */
	public int create_v3_tables() {
		errorCode = 0;
		Snmp snmp = null;
		try {
			SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.none);
			protocols.addAuthenticationProtocol(new AuthMD5());
			protocols.addAuthenticationProtocol(new AuthSHA());
			protocols.addPrivacyProtocol(new PrivDES());
			protocols.addPrivacyProtocol(new PrivAES128());
			USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv3(usm.getLocalEngineID().getValue(), null, protocols,
					SecurityModels.getCollection(new SecurityModel[] { usm }), CounterSupport.getInstance()));
			snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();

			UdpAddress address = new UdpAddress(InetAddress.getByName(targetHost), targetPort);
			byte[] engineID = snmp.discoverAuthoritativeEngineID(address, timeout * 1000L);
			if (engineID == null) return fail(-1);
			if (usmTable.getEntry(principal.getBytes(), engineID) != null) return fail(-3);

			OctetString name = new OctetString(principal);
			usm.addUser(name, new OctetString(engineID), new UsmUser(name, authOID(), new OctetString(authPassword),
					privOID(), new OctetString(privPassword)));
			UserTarget<UdpAddress> userTarget = new UserTarget<>(address, name, engineID);
			userTarget.setTimeout(timeout * 1000L);
			userTarget.setRetries(0);
			if (securityLevel != 0) {
				userTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
				snmp.send(newGet(), userTarget);
				UsmTimeEntry time = usm.getTimeTable().getEntry(new OctetString(engineID));
				if (time == null || !time.isAuthenticated()) return fail(-2);
			}
			if (validate) {
				userTarget.setSecurityLevel(securityLevel == 3 ? SecurityLevel.AUTH_PRIV
						: securityLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
				PDU response = snmp.send(newGet(), userTarget).getResponse();
				if (response == null || response.getType() != PDU.RESPONSE) {
					boolean undecrypted = response == null
							|| response.get(0).getOid().startsWith(SnmpConstants.usmStatsDecryptionErrors);
					fail(securityLevel == 3 && undecrypted ? PRIV_ERROR
							: response == null ? SnmpConstants.SNMP_ERROR_TIMEOUT : SnmpConstants.SNMP_ERROR_REPORT);
					return 0;
				}
			}
			store(engineID);
			return 1;
		} catch (UnknownHostException e) {
			return fail(-1);
		} catch (IOException | SQLException | IllegalArgumentException e) {
			fail(SnmpConstants.SNMP_ERROR_IO);
			return 0;
		} finally {
			try {
				if (snmp != null) snmp.close();
			} catch (IOException e) {
				/* the session is gone either way */
			}
		}
	}

	private int fail(int code) {
		errorCode = code;
		return code;
	}

	private OID authOID() {
		return authProtocol == 21 ? AuthMD5.ID : authProtocol == 22 ? AuthSHA.ID : null;
	}

	private OID privOID() {
		return privProtocol == 50 ? PrivDES.ID : privProtocol == 49 ? PrivAES128.ID : null;
	}

	private static PDU newGet() {
		ScopedPDU pdu = new ScopedPDU();
		pdu.setType(PDU.GET);
		pdu.add(new VariableBinding(SnmpConstants.sysDescr));
		return pdu;
	}

	/** Adds the engine (once) and the user to the tables and, with the database flag on, to the database. */
	private void store(byte[] engineID) throws SQLException {
		boolean toDatabase = databaseFlag && connection != null;
		String id = new OctetString(engineID).toHexString();
		SnmpEngineEntry engine = engineTable.getEntry(engineID);
		if (engine == null) {
			engine = new SnmpEngineEntry(targetHost, targetPort, engineID);
			if (toDatabase)
				update("INSERT INTO USM_ENGINES (ENGINE_ID, HOST, PORT) VALUES (?, ?, ?)", id, targetHost, targetPort);
			engineTable.addEntry(engine);
		}
		if (toDatabase)
			update("INSERT INTO USM_USERS (USER_NAME, ENGINE_ID, SECURITY_LEVEL, AUTH_PROTOCOL, AUTH_PASSWORD,"
					+ " PRIV_PROTOCOL, PRIV_PASSWORD) VALUES (?, ?, ?, ?, ?, ?, ?)", principal, id, (int) securityLevel,
					authProtocol, authPassword, privProtocol, privPassword);
		usmTable.addEntry(new USMUserEntry(principal.getBytes(), engine, securityLevel, authProtocol,
				privProtocol, authPassword.getBytes(), privPassword.getBytes()));
	}

	private void update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}
}
