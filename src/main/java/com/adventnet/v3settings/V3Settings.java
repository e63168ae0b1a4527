/*
 * Builds a Swing panel that lists SNMPv3 USM users in a read-only table and lets the user add,
 * delete and reload them through one shared SnmpTarget. The entry fields feed getArray, which
 * produces an eight-slot string row indexed by the USER to TAPO constants. Add validates that row,
 * copies it onto the target with setTargetParams and calls create_v3_tables, and it appends the
 * row only when that call returns 1. The table shows stars in the two password columns while the
 * real passwords sit in authPass and privPass at the row's index, and getValueAt and getRow read
 * through to those vectors, so insertions and removals must touch the model and both vectors
 * together. Rows are loaded from the target's USM table after initJdbcParams or Refresh, and
 * selecting a row copies it back into the fields.
 */
package com.adventnet.v3settings;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class V3Settings extends JPanel  {

	   private JComboBox privProtocol=null,authProtocol=null;

	   private JPasswordField privPassword=null,authPassword=null;

	   private JTextField targetHost=null,targetPort=null,userName=null;

	   private JComboBox securityLevel =null;

	   private JLabel targetHostLabel=null,targetPortLabel=null,userNameLabel=null,securityLevelLabel=null,privProtocolLabel=null,authProtocolLabel=null,authPasswordLabel=null, privPasswordLabel=null;

	   /**
	    * Label texts also serve as lookup keys for SnmpV3Utils.getString, both for the column
	    * headers and when setNames relabels the panel; the labels themselves are first created
	    * with the raw text.
	    */
	   private final String targetHostLabelStr    = "Target Host";

	   private final String targetPortLabelStr    = "Target Port";

	   private final String userNameLabelStr      = "UserName";
	
	   private final String securityLevelLabelStr = "Security Level";

	   private final String privProtocolLabelStr  = "Priv Protocol";

	   private final String authProtocolLabelStr  = "Auth Protocol";
	   
	   private final String authPasswordLabelStr = "Auth Password";

	   private final String privPasswordLabelStr = "Priv Password";

	   /**
	    * The three security-level texts are the combo items; getArray, validateAddArray, the level
	    * listener and setTargetParams compare the selection against their translated forms, and
	    * secToString produces those same forms from USM level numbers.
	    */
	   private final String no_auth_no_priv = "noAuth,noPriv";

	   private final String auth_no_priv = "Auth,noPriv";

	   private final String auth_priv = "Auth,Priv";



	   private JButton deleteButton = null;

	   private JButton addButton = null;

	   private final String deleteButtonStr = "Delete Entry";

	   private final String addButtonStr = "Add Entry";


	   /**
	    * Locale, bundle name and search path joined at the last internationalize call; it is null
	    * until the first call, so that call always clears SnmpV3Utils.srb.
	    */
	   private String previousSetting = null;

	   //////////////// Data Members

	   Vector authPass = new Vector();
	   /**
	    * Real passwords for each table row, held at the same index as the row in tableModel, whose
	    * own password cells hold only stars. addRow appends to both vectors, refresh empties them,
	    * and DeleteEntry removes from them in step with the model.
	    */
	   Vector privPass = new Vector();

	   JTable table = null;

	   V3TableModel tableModel = null;

	   SnmpTarget target = null;

	   USMUserTable usmTable = null;

	   SnmpEngineTable engineTable = null;

	   /**
	    * Starts true, so Add and Delete proceed even before initJdbcParams is called; only a
	    * missing JDBC driver class sets it false.
	    */
	   boolean isConnected = true;

	   Applet applet = null;


       /**
        * Column positions inside every row array; getColumnNames uses them as header indexes, so
        * this order is also the on-screen column order.
        */
       public static final int USER = 0;

       public static final int SELE = 1;

       public static final int AUPR = 2;

       public static final int PRPR = 3;

       public static final int AUPA = 4;

       public static final int PRPA = 5;

       public static final int TAHO = 6;

       public static final int TAPO = 7;

       /**
        * Sizes every row array and must equal the number of column constants: setArray ignores
        * rows of another length and isRowPresent rejects them.
        */
       private final int COLUMN_COUNT = 8;



	/**
	 * Header text i is the translated label for index i of the row arrays.
	 */
	private String[] getColumnNames(){

		String[] columnNames     = new String[COLUMN_COUNT];

		    columnNames[USER]    = SnmpV3Utils.getString(userNameLabelStr);

			columnNames[SELE]    = SnmpV3Utils.getString(securityLevelLabelStr);

			columnNames[AUPR]	 = SnmpV3Utils.getString(authProtocolLabelStr);
			
			columnNames[PRPR]	 = SnmpV3Utils.getString(privProtocolLabelStr);

			columnNames[AUPA]    = SnmpV3Utils.getString(authPasswordLabelStr);

			columnNames[PRPA]    = SnmpV3Utils.getString(privPasswordLabelStr);

			columnNames[TAHO]    = SnmpV3Utils.getString(targetHostLabelStr);

			columnNames[TAPO]    = SnmpV3Utils.getString(targetPortLabelStr);

	   	return columnNames;

	}

	/**
	 * The table's scroll pane in grid row 0 takes all spare height (weighty 1); the field and
	 * button panel in row 1 has weighty 0, so it keeps its preferred height and only stretches
	 * sideways.
	 */
	private void createUI(){
		GridBagLayout gb = new GridBagLayout();

		GridBagConstraints gc = new GridBagConstraints();

		setLayout(gb);

		JScrollPane jsp = initTable();

	    gc.fill = GridBagConstraints.BOTH;

		gc.gridx = 0;

		gc.gridy = 0;

		gc.weightx = 1.0;

		gc.weighty = 1;

		gc.anchor = GridBagConstraints.NORTHWEST;

		gb.setConstraints(jsp, gc);

		add(jsp);



		gc.fill = GridBagConstraints.HORIZONTAL;

		gc.gridy = 1;

		gc.weighty = 0.0;



		final JPanel componentPanel = getParamsPanel();

		gb.setConstraints(componentPanel, gc);

		add(componentPanel);

	}




	private JScrollPane initTable() {

		// The model starts with zero rows; rows reach it only through addRow.
		tableModel = new V3TableModel(this, getColumnNames(), 0);

		table = new JTable(tableModel);

		// Copies the first selected row into the entry fields; getRow reads real passwords from
		// the vectors, so the password fields receive the actual text, not the stars.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent lse) {

				// With nothing selected, as after a delete or refresh, getSelectedRows() is empty
				// and indexing it throws; the catch leaves the fields as they were.
				try {

					String[] row = getRow(table.getSelectedRows()[0]);

					setArray(row);

				}

				catch (Exception ex) {

					/* no row selected */
				}

			}

		});


		return new JScrollPane(table);

	}


	private JPanel getParamsPanel()  {

        JPanel mainPanel = new JPanel();

		// One GridBagLayout and one constraints object serve every sub-panel below (GridBagLayout
		// keeps per-component constraints), so each step resets gridx, gridy, weightx and fill; a
		// value left set, such as ipadx, carries into the next component.
		GridBagLayout gb = new GridBagLayout();

		mainPanel.setLayout(gb);

		GridBagConstraints gc = new GridBagConstraints();

		JPanel upPanel=new JPanel();

		downPanel=new JPanel();

		gc.fill= GridBagConstraints.HORIZONTAL;

		gc.weighty = 0;

		gc.weightx = 1;

		gc.gridx = 0;

		gc.gridy = 0;

		// REMAINDER makes the upper and lower strips each span the full width.
		gc.gridwidth=GridBagConstraints.REMAINDER;

		gb.setConstraints(upPanel,gc);

		mainPanel.add(upPanel);

		gc.gridy=1;

		gb.setConstraints(downPanel,gc);

		mainPanel.add(downPanel);


		gc.weighty=0;

		gc.gridwidth=1;

		JPanel targetPanel=new JPanel();

		targetPanel.setLayout(gb);

		gc.gridx = 0;

		gc.gridy = 0;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		targetHostLabel = new JLabel(targetHostLabelStr);

		gb.setConstraints(targetHostLabel,gc);

		targetPanel.add(targetHostLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		// The form starts with host localhost and port 161.
		targetHost=new JTextField("localhost");

		gb.setConstraints(targetHost,gc);

		targetPanel.add(targetHost);

		gc.gridx = 0;

		gc.gridy = 1;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		targetPortLabel=new JLabel(targetPortLabelStr);

		gb.setConstraints(targetPortLabel,gc);

		targetPanel.add(targetPortLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		targetPort=new JTextField("161");

		gb.setConstraints(targetPort,gc);

		targetPanel.add(targetPort);

		gc.gridx = 0;

		gc.gridy = 2;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		userNameLabel=new JLabel(userNameLabelStr);

		gb.setConstraints(userNameLabel,gc);

		targetPanel.add(userNameLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		userName=new JTextField();

		gb.setConstraints(userName,gc);

		targetPanel.add(userName);

		gc.gridx = 0;

		gc.gridy = 3;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		securityLevelLabel=new JLabel(securityLevelLabelStr);

		gb.setConstraints(securityLevelLabel,gc);

		targetPanel.add(securityLevelLabel,gc);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		securityLevel=new JComboBox();

		securityLevel.addItem(no_auth_no_priv);

		securityLevel.addItem(auth_no_priv);

		securityLevel.addItem(auth_priv);

		// Both DESELECTED and SELECTED events reach this listener, since it ignores
		// getStateChange; JComboBox fires the deselection first, so the branch for the newly
		// chosen level runs last.
		securityLevel.addItemListener(new ItemListener(){

            public void itemStateChanged(ItemEvent itemE){

                String item =  (itemE.getItem()).toString();

				// Items are matched against the translated level texts, the same form setNames
				// fills the combo with.
				if(item.equals(SnmpV3Utils.getString("noAuth,noPriv"))){

		             // noAuth,noPriv: both passwords are emptied, disabled and greyed, and the
		             // auth protocol goes back to MD5 and is locked.
		             authPassword.setText("");

		             privPassword.setText("");

		             privProtocol.setSelectedItem("NO_PRIV");

                     authPassword.setEnabled(false);

		             privPassword.setEnabled(false);

                     authProtocol.setSelectedItem("MD5");

					 authProtocol.setEnabled(false);

					 authPassword.setBackground(Color.lightGray);

					 privPassword.setBackground(Color.lightGray);

                }

                else if (item.equals(SnmpV3Utils.getString("Auth,noPriv")))

			    {

                    // Auth,noPriv: only the privacy password is cleared and locked; the auth
                    // password and auth protocol become editable.
                    privPassword.setText("");

					privPassword.setEnabled(false);

		            privProtocol.setSelectedItem("NO_PRIV");

					privPassword.setBackground(Color.lightGray);

					authPassword.setEnabled(true);

					authPassword.setBackground(Color.white);


					authProtocol.setEnabled(true);

				}

				else if (item.equals(SnmpV3Utils.getString("Auth,Priv"))){

					 // Auth,Priv: all four security inputs are enabled and shown white.
					 privPassword.setEnabled(true);

					 privProtocol.setEnabled(true);

					 authPassword.setEnabled(true);

					 authProtocol.setEnabled(true);

					 authPassword.setBackground(Color.white);

					 privPassword.setBackground(Color.white);

	            }

           }

		});

		gb.setConstraints(securityLevel,gc);

		targetPanel.add(securityLevel);

		targetPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(Color.white,Color.gray),""));

		////////////////////

		JPanel securityPanel=new JPanel();

		securityPanel.setLayout(gb);

		gc.gridx = 0;

		gc.gridy = 0;

		gc.weightx = 0;

		gc.fill =  GridBagConstraints.NONE;

		privProtocolLabel=new JLabel(privProtocolLabelStr);

		gb.setConstraints(privProtocolLabel,gc);

		securityPanel.add(privProtocolLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		privProtocol=new JComboBox();

		// These two labels are the ones setTargetParams maps to codes 50 and 49 and privToString
		// maps back.
		privProtocol.addItem("CBC-DES");

		privProtocol.addItem("CFB-AES-128");


		// Disabled at start to match the initial noAuth,noPriv selection; the level listener
		// enables it for Auth,Priv.
		privProtocol.setEnabled(false);

		privProtocol.setEditable(false);

		gb.setConstraints(privProtocol,gc);

		securityPanel.add(privProtocol);

		gc.gridx=0;

		gc.gridy=1;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		authProtocolLabel=new JLabel(authProtocolLabelStr);

		gb.setConstraints(authProtocolLabel,gc);

		securityPanel.add(authProtocolLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		// ipadx 75 widens the auth protocol box; it is set back to 0 before the next grid row.
		gc.ipadx = 75;

		gc.fill = GridBagConstraints.HORIZONTAL;

		authProtocol=new JComboBox();

		authProtocol.addItem("MD5");

		authProtocol.addItem("SHA");

		authProtocol.setEnabled(false);

		gb.setConstraints(authProtocol,gc);

		securityPanel.add(authProtocol);

		gc.gridx = 0;

		gc.gridy = 2;

		gc.ipadx = 0;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		authPasswordLabel=new JLabel(authPasswordLabelStr);

        gb.setConstraints(authPasswordLabel,gc);

		securityPanel.add(authPasswordLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		authPassword = new JPasswordField();

		// The password fields start disabled and grey to match noAuth,noPriv; the level listener
		// re-enables them.
		authPassword.setEnabled(false);

		authPassword.setBackground(Color.lightGray);

		gb.setConstraints(authPassword,gc);

		securityPanel.add(authPassword);

		gc.gridx = 0;

		gc.gridy = 3;

		gc.weightx = 0;

		gc.fill = GridBagConstraints.NONE;

		privPasswordLabel=new JLabel(privPasswordLabelStr);

		gb.setConstraints(privPasswordLabel,gc);

		securityPanel.add(privPasswordLabel);

		gc.gridx = 1;

		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;

		privPassword = new JPasswordField();

		privPassword.setEnabled(false);

		privPassword.setBackground(Color.lightGray);

		gb.setConstraints(privPassword,gc);

		securityPanel.add(privPassword);

		securityPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(Color.white,Color.gray),""));

		upPanel.setLayout(gb);

		upPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(Color.white,Color.gray),""));


		gc.gridx = 0;

		gc.gridy = 0;

		// Equal weights split spare width evenly between the target and security panels.
		gc.weightx = 0.5;

		gc.weighty = 0;

		gb.setConstraints(targetPanel,gc);

		upPanel.add(targetPanel);

		gc.weightx = 0.5;

		gc.weighty = 0;

		gc.gridx = 1;

		gb.setConstraints(securityPanel,gc);

		upPanel.add(securityPanel);

		downPanel.setLayout(gb);

		gc.gridx = 1;

		gc.gridy = 0;

		gc.weightx = 0;

		gc.weighty = 0;
		
		gc.gridwidth = 1;
		
		gc.gridx = 1;

		refreshButton = new JButton(refreshButtonStr);

		refreshButton.addActionListener(
		
			new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					// Reloads the table from the USM table, discarding the current rows.
					refresh();

				}

			}

		);

		gb.setConstraints(refreshButton, gc);

		downPanel.add(refreshButton);


		gc.gridx = 2;

		addButton = new JButton(addButtonStr);

		addButton.addActionListener(new AddEntry());

		gb.setConstraints(addButton, gc);

		downPanel.add(addButton);


		gc.gridx = 3;

		deleteButton = new JButton(deleteButtonStr);

		deleteButton.addActionListener(new DeleteEntry());

		gb.setConstraints(deleteButton, gc);

		downPanel.add(deleteButton);

		downPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(Color.white,Color.gray),""));

		return mainPanel;

	}

	private JPanel downPanel;

	private JButton refreshButton = null;

	private String refreshButtonStr  = "Refresh";



	/**
	 * Builds a row from the fields: host, port and user are trimmed, passwords are taken as typed.
	 * Protocols and passwords are kept only for the levels that use them: with Auth,noPriv, SHA
	 * and password "abc" the row holds SHA and "abc" plus NO_PRIV and ""; with noAuth,noPriv it
	 * holds NO_AUTH, NO_PRIV and two empty passwords whatever the fields show.
	 */
	private String[] getArray(){

		String[] strings = new String[COLUMN_COUNT];

		strings[TAHO] = (targetHost.getText()).trim();

		strings[TAPO] = (targetPort.getText()).trim();

		strings[USER] = (userName.getText()).trim();

		strings[SELE] = (String)securityLevel.getSelectedItem();

		if(strings[SELE].equals(SnmpV3Utils.getString(auth_no_priv)) || strings[SELE].equals(SnmpV3Utils.getString(auth_priv))){

			strings[AUPR] = (String)authProtocol.getSelectedItem();

			strings[AUPA] = new String(authPassword.getPassword());

			if(strings[SELE].equals(SnmpV3Utils.getString(auth_priv))){
				strings[PRPR] = (String)privProtocol.getSelectedItem();
				strings[PRPA] = new String(privPassword.getPassword());
			}
			else{
				strings[PRPR]   = "NO_PRIV";

				strings[PRPA] = "";
			}

		}
		else{

			strings[AUPR]    = "NO_AUTH";

			strings[AUPA]    = "";

			strings[PRPR]   = "NO_PRIV";

			strings[PRPA] = "";
		}

		return strings;

	}

	private void setArray(String[] row){

		// A null row clears host, port and user and resets the level; the security fields are left
		// to the level listener.
		if(row == null){

			securityLevel.setSelectedItem("noAuth,noPriv");

			targetHost.setText("");

			targetPort.setText("");

			userName.setText("");

			return;

		}

		// Rows of any other length are ignored and leave the fields unchanged.
		if(row.length != COLUMN_COUNT) return;

		String value = (row[TAHO]==null)?"":(row[TAHO]).trim();

		targetHost.setText(value);

		value = (row[TAPO] == null)?"":(row[TAPO]).trim();

		targetPort.setText(value);

		value = (row[USER] == null)?"":(row[USER]).trim();

		userName.setText(value);

		// The level is set before the protocols and passwords: a change of level fires the item
		// listener, which may clear passwords and reset protocols, so writing them afterwards
		// keeps the row's values.
		value = (row[SELE] == null)?"noAuth,noPriv":(row[SELE]).trim();

		securityLevel.setSelectedItem(value);

		value = (row[AUPR]==null)?"MD5":(row[AUPR]).trim();

		authProtocol.setSelectedItem(value);

		value = (row[PRPR] == null)?"":(row[PRPR]).trim();

		privProtocol.setSelectedItem(value);

		value = (row[AUPA] == null)?"":(row[AUPA]).trim();

		authPassword.setText(value);

		value = (row[PRPA] == null)?"":(row[PRPA]).trim();

		privPassword.setText(value);

	}

	/**
	 * Returns a copy of a model row with the real passwords supplied by getValueAt; an index
	 * outside 0 to rowCount-1 gives null, and null cells become "".
	 */
	private String[] getRow(int row){
		if(row < 0 || row >= tableModel.getRowCount())
		return null;

		int columns = tableModel.getColumnCount();

		String[] strings = new String[columns];

		for(int i=0; i<columns; i++){

			String value = getValueAt(row, i);

			strings[i] = (value==null)? "" : value;

		}

		return strings;

	}

	/**
	 * True only for two arrays of equal length whose elements are all non-null and pairwise equal;
	 * any null makes it false.
	 */
	private boolean compare(String[] row1, String[] row2){

		if( row1 == null       || row2 == null )	return false;

		if(row1.length != row2.length) return false;

		for(int i=0; i<row1.length; i++){

			if(row1[i] == null || row2[i] == null) return false;

			if(!row1[i].equals(row2[i])) return false;

		}

		return true;

	}


	/**
	 * Matches on host, port and user only, each compared as exact text.
	 */
	private boolean isRowPresent(String taho, String tapo, String user){

		if(taho == null || tapo == null || user ==null) return false;

		int rows = tableModel.getRowCount();

		for(int i=0; i<rows; i++){

			String[] row = getRow(i);

			if(row[TAHO].equals(taho) && row[TAPO].equals(tapo) && row[USER].equals(user))
			return true;

		}

		return false;

	}

	/**
	 * True only when a table row equals the given row in all eight fields, passwords included,
	 * since getRow returns the real passwords; loadAllEntries uses it to skip entries already
	 * shown. The given array is modified in place by the blanking loop.
	 */
	private boolean isRowPresent(String[] row){


		if(row == null || row.length != COLUMN_COUNT)	return false;

		int count = 0;

		// blank out null fields from index 1 until the first non-null one
		while(count++ < row.length && row[count] == null){

			row[count] = "";

		}

		if(count == row.length) return false;

		int rows = tableModel.getRowCount();

		for(int i=0; i<rows; i++){

			String[] tableRow = getRow(i);

			if( compare(tableRow, row) )	return true;

		}

		return false;

	}

	/**
	 * First row whose user, port and host equal the given texts exactly, the port compared as
	 * text, or null when none does.
	 */
	private String[] getRow(String taho, String tapo, String user){

		int rows = tableModel.getRowCount();

		for(int i=0; i<rows; i++){

			String[] tableRow = getRow(i);

			if(tableRow==null) continue;

			if( tableRow[USER].equals(user) && tableRow[TAPO].equals(tapo) && tableRow[TAHO].equals(taho))	return tableRow;

		}

		return null;

	}


	/**
	 * Same key match, but returns the row's current index or -1; DeleteEntry needs the index
	 * because rows shift after each removal.
	 */
	private int getRowIndex(String taho, String tapo, String user){

		int rows = tableModel.getRowCount();

		for(int i=0; i<rows; i++){

			String[] tableRow = getRow(i);

			if(tableRow==null) continue;

			if( tableRow[USER].equals(user) && tableRow[TAPO].equals(tapo) && tableRow[TAHO].equals(taho))	return i;

		}

		return -1;

	}

	/**
	 * The UI is built before the target here; the listeners created in createUI reach target,
	 * usmTable and engineTable only when fired, after construction has set them.
	 */
	public V3Settings(){


		createUI();


		target = new SnmpTarget();

		target.setSnmpVersion(3);

		target.setTimeout(15);

		target.setV3DatabaseFlag(true);

		usmTable = target.getUSMTable();

		engineTable = target.getSnmpEngineTable();



	}

	/**
	 * Also hands the applet to SnmpV3Utils and builds the target from it before the UI. In both
	 * constructors the table starts empty; rows arrive when initJdbcParams succeeds or Refresh is
	 * pressed.
	 */
	public V3Settings(Applet applet)	{

		this.applet = applet;

		SnmpV3Utils.setApplet(applet);

		target = new SnmpTarget(applet);

		target.setSnmpVersion(3);

		target.setTimeout(15);

		target.setV3DatabaseFlag(true);

		createUI();


		usmTable = target.getUSMTable();

		engineTable = target.getSnmpEngineTable();

	}

	public void initJdbcParams(	String driverName , String dbURL , String userId , String passwd) throws SQLException {

		try {
				// Entries load only after the target has its JDBC settings; isConnected becomes
				// true only when both steps finish, and any other exception passes out leaving it
				// unchanged.
				target.initJdbcParams(driverName ,dbURL, userId, passwd);

			loadAllEntries();

			isConnected = true;

		}

		catch(ClassNotFoundException cnfe){

			// A missing driver class sets isConnected false, which makes Add and Delete show
			// "Database not connected", and is rethrown as the declared SQLException naming the
			// driver.
			isConnected = false;
			throw new SQLException(SnmpV3Utils.getString("Driver class not found: ") + " " + driverName);

		}

	}

	/**
	 * Removes index 0 as many times as there were rows, since each removal shifts the rest up;
	 * only the model is emptied, not the password vectors.
	 */
	private void removeAllEntriesFromUI(){

		try{

			int rows = tableModel.getRowCount();

			for(int i=0 ; i<rows; i++)	tableModel.removeRow(0);

		}

		catch(Exception e){}

	}


	private void refresh(){


		try{

			// The model and both password vectors are emptied together so that the reload's addRow
			// calls put each password back at its row's index; any exception is dropped, which can
			// leave a partly loaded table.
			removeAllEntriesFromUI();
			privPass.removeAllElements();
			authPass.removeAllElements();

			loadAllEntries();

		}

		catch(Exception ex){}

	}

	/**
	 * Prints every row to standard output with both passwords replaced by stars of equal length;
	 * getRow returns the real passwords, so that masking is what keeps them out of the output.
	 */
	private void checkAllEntries(){

		int rows = tableModel.getRowCount();


		System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&");

		for(int i=0; i<rows; i++){

			String[] row = getRow(i);

			System.out.println("RowNumber = " + i);
			System.out.println("TAHO = " + row[TAHO]);
			System.out.println("TAPO = " + row[TAPO]);
			System.out.println("USER = " + row[USER]);
			System.out.println("SELE = " + row[SELE]);
			System.out.println("AUPR = " + row[AUPR]);
			System.out.println("AUPA = " + getStarString(row[AUPA].length()));
			System.out.println("PRPR = " + row[PRPR]);
			System.out.println("PRPA = " + getStarString(row[PRPA].length()));
			System.out.println("\n");
		}

		System.out.println("##################\n");

	}



	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/////////////////////// Internationalization  ///////////////////////////////////////////////////////////


	private void setNames(){


		// Re-applies translated texts to headers, labels and buttons; setColumnIdentifiers
		// replaces only the headers and keeps the existing rows.
		tableModel.setColumnIdentifiers(getColumnNames());


		targetHostLabel.setText(SnmpV3Utils.getString(targetHostLabelStr));

		targetPortLabel.setText(SnmpV3Utils.getString(targetPortLabelStr));

		userNameLabel.setText(SnmpV3Utils.getString(userNameLabelStr));

		securityLevelLabel.setText(SnmpV3Utils.getString(securityLevelLabelStr));


		privProtocolLabel.setText(SnmpV3Utils.getString(privProtocolLabelStr));

		authProtocolLabel.setText(SnmpV3Utils.getString(authProtocolLabelStr));

		authPasswordLabel.setText(SnmpV3Utils.getString(authPasswordLabelStr));

		privPasswordLabel.setText(SnmpV3Utils.getString(privPasswordLabelStr));

		refreshButton.setText(SnmpV3Utils.getString(refreshButtonStr));

		addButton.setText(SnmpV3Utils.getString(addButtonStr));

		deleteButton.setText(SnmpV3Utils.getString(deleteButtonStr));


	    // The level list is rebuilt with translated texts because every level comparison uses
	    // translated strings; the rebuilt list selects its first entry, so the level listener ends
	    // up running its noAuth,noPriv branch.
	    securityLevel.removeAllItems();

	    securityLevel.addItem(SnmpV3Utils.getString("noAuth,noPriv"));

	    securityLevel.addItem(SnmpV3Utils.getString("Auth,noPriv"));

	    securityLevel.addItem(SnmpV3Utils.getString("Auth,Priv"));

		// Translated texts can change component sizes, so the panel is laid out again.
		validate();


	}

	/**
	 * Turns translation on and clears SnmpV3Utils.srb whenever locale, bundle name or search path
	 * differ from the previous call, then relabels; setLocale, setSearchPath and setBundleName
	 * must come before this call to affect it.
	 */
	public void internationalize(){


		SnmpV3Utils.INTERNATIONALIZE = true;

		String current = "" + SnmpV3Utils.locale + SnmpResourceBundle.bundleName + SnmpResourceBundle.searchPath;

		if(previousSetting == null ||  !current.equals(previousSetting) ){


			SnmpV3Utils.srb = null;

			previousSetting = current;

		}

		setNames();


	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setNormal(){


		// INTERNATIONALIZE is a static flag in SnmpV3Utils, so switching it here affects every
		// panel using that class.
		SnmpV3Utils.INTERNATIONALIZE = false;

		setNames();

	}

	/**
	 * Overrides Component.setLocale without calling super, so only the class-wide locale in
	 * SnmpV3Utils changes; nothing is relabeled until internationalize runs.
	 */
	public void setLocale(Locale locale){


		SnmpV3Utils.setLocale(locale);


	}

	/**
	 * Stored class-wide in SnmpV3Utils and used at the next internationalize call.
	 */
	public void setSearchPath(String searchPath){


		SnmpV3Utils.setSearchPath(searchPath);


	}

	public void setBundleName(String bundleName){

		// Stored class-wide in SnmpV3Utils and used at the next internationalize call.
		SnmpV3Utils.setBundleName(bundleName);

	}


	public class ButtonListener implements ActionListener{

		public void actionPerformed(ActionEvent e){

			// With a null parent the dialog is centered on screen; Yes ends the whole JVM through
			// System.exit(0).
			int val = JOptionPane.showConfirmDialog(null,"Do you want to Quit?", "Confirm", JOptionPane.YES_NO_OPTION);

			if(val == JOptionPane.YES_OPTION)

				System.exit(0);

		}
		
	}

	////////////////////////// Table Model /////////////////////////////////////////

	///// Uneditable Table Model.

	static class V3TableModel extends DefaultTableModel{


		private final V3Settings owner;

		public V3TableModel(V3Settings owner, Object[] columnNames, int rowCount){

			super(columnNames, rowCount);

			this.owner = owner;

		}

		/**
		 * No cell is editable, so table edits can never put a password column out of step with
		 * authPass and privPass.
		 */
		public boolean isCellEditable(int row, int column){ return false;  }

	}


	  
	
	 /**
	  * Maps USM level numbers to translated level texts: 0 to noAuth,noPriv, 1 to Auth,noPriv, 3
	  * to Auth,Priv, the same numbers setTargetParams sends; any other number gives "", which
	  * matches no combo item.
	  */
	 String secToString( int sl ){
		if( sl == 0 ){

			return SnmpV3Utils.getString(no_auth_no_priv);

		}

		else if( sl == 3 ){

			return SnmpV3Utils.getString(auth_priv);

		}
		else if( sl == 1 ){

			return SnmpV3Utils.getString(auth_no_priv);

		}
		else return "";

	 }
	  

	 /**
	  * 21 and 22 are the codes setTargetParams sends for MD5 and SHA; any other value reads as
	  * NO_AUTH.
	  */
	 String authToString( int auth ){
		String aString = "NO_AUTH";
		if( auth == 21 ) aString = "MD5";
		if( auth == 22 ) aString = "SHA";

		return aString;

	}

	 /**
	  * 50 and 49 mirror setTargetParams' codes for CBC-DES and CFB-AES-128; any other value, 51
	  * included, reads as NO_PRIV.
	  */
	 String privToString( int priv ){

		String pString = "NO_PRIV";

		if( priv == 50 ) pString = "CBC-DES";
		else if( priv == 49 ) pString = "CFB-AES-128";

		return pString;

	}

	

	 /**
	  * Turns each USM user entry plus its engine entry into a row, skipping rows already shown
	  * with identical values; if the enumeration cannot be fetched, the message is printed and
	  * nothing loads.
	  */
	 private void loadAllEntries(){

        Enumeration enu=null;
        try{

            enu = usmTable.getEnumeration();

        }catch(Exception ex) {

			System.out.println(ex.getMessage());

			return;

		} 

		while( enu.hasMoreElements()){

		   USMUserEntry uEntry = (USMUserEntry)enu.nextElement();

		   SnmpEngineEntry sEntry = uEntry.getEngineEntry();

		   String[] row = new String[COLUMN_COUNT];


		   row[USER] = new String(uEntry.getUserName());

		   row[SELE] = secToString(uEntry.getSecurityLevel());

		   row[AUPR] = authToString(uEntry.getAuthProtocol());

		   row[PRPR] = privToString(uEntry.getPrivProtocol());

		   row[AUPA] = new String(uEntry.getAuthPassword());

		   row[PRPA] = new String(uEntry.getPrivPassword());

		   try{
			   // The stored remote host is resolved through InetAddress to a host name; if that
			   // throws, the stored text is used as is. DeleteEntry later passes this text to
			   // engineTable.getEntry.
			   row[TAHO] = InetAddress.getByName(sEntry.getRemoteHost()).getHostName();
		   }catch(Exception ex){ 
			   row[TAHO] = sEntry.getRemoteHost();
		   }

		   // The port becomes text, e.g. 161 gives "161", the form the key comparisons use.
		   row[TAPO] = ""+sEntry.getRemotePort();


		   if(isRowPresent(row)) continue;

		   addRow(row);

		}

	 }

	  

	 /**
	  * Stores the real passwords in the vectors, then overwrites them in the caller's array with
	  * stars of the same length before adding the row, e.g. "secret" shows as "******". The
	  * vectors stay in step with the model because tableModel.addRow is called only here.
	  */
	 void addRow(String[] row){

		authPass.addElement( row[AUPA] );
		
		privPass.addElement( row[PRPA] );

		row[AUPA] = getStarString( row[AUPA].length() );

		row[PRPA] = getStarString( row[PRPA].length() );

		tableModel.addRow(row);

	}

	 /**
	  * Model value for cell (i, j), except in the two password columns, which come from the
	  * vectors at index i; Vector.elementAt throws ArrayIndexOutOfBoundsException when i is past
	  * their size.
	  */
	 String getValueAt( int i , int j ){

		String value = (String)tableModel.getValueAt(i, j);

		if( j == AUPA ){

				value = (String)authPass.elementAt(i);

		}
		else if( j ==  PRPA){

				value = (String)privPass.elementAt(i);

		}

		return value;

	}

	 /**
	  * Returns count asterisks; a count of 0 gives "".
	  */
	 String getStarString(int count){

		StringBuffer sb = new StringBuffer();

		for(int i=0 ; i<count; i++)
			sb.append("*");

		return sb.toString();

	}

	 class AddEntry implements ActionListener{


		/**
		 * Host, user and port are checked in that order and only the first missing one is
		 * reported; the password checks apply only when the level uses authentication.
		 */
		private boolean validateAddArray(String[] row) {

			// {all fields should be filled}

			boolean bFlag = true;

			if( row[TAHO].equals("")){

				JOptionPane.showMessageDialog( V3Settings.this, SnmpV3Utils.getString("Host should be specified."));

				bFlag = false;

			}

			else if( row[USER].equals("")){

				JOptionPane.showMessageDialog( V3Settings.this, SnmpV3Utils.getString("UserName should be specified."));

				bFlag = false;

			}

			else if( row[TAPO].equals("")){

				JOptionPane.showMessageDialog( V3Settings.this, SnmpV3Utils.getString("Port should be specified."));

				bFlag = false;

			}

			else if( row[SELE].equals(SnmpV3Utils.getString(auth_no_priv)) || row[SELE].equals(SnmpV3Utils.getString(auth_priv)) ){

				if( row[AUPA].equals("")){

					JOptionPane.showMessageDialog( V3Settings.this, SnmpV3Utils.getString("AuthPassword should be specified if authentication is used."));

					bFlag = false;

				}

				// This check is a separate if, so with Auth,Priv and both passwords empty two
				// dialogs appear in turn.
				if( row[SELE].equals(SnmpV3Utils.getString(auth_priv)) ){

					if( row[PRPA].equals("")){

						JOptionPane.showMessageDialog( V3Settings.this, SnmpV3Utils.getString("PrivPassword should be specified if privacy is used."));

						bFlag = false;

					}

				}

			}

			return bFlag;

		}

		public void actionPerformed( ActionEvent ae ) {

			if (!isConnected) {
				JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("Database not connected") );
				return;
			}

			// The row comes from the fields as they are now, not from the selected table row.
			String[] value = getArray();

			if(!validateAddArray(value)) return;

			// setTargetParams must run first, since create_v3_tables works from the values held by
			// the shared target; a bad port stops here with its own dialog.
			if( !setTargetParams(value) )	return;

			// Results -1, -2 and -3 each show their message and stop; after them, error code 53
			// gets the privacy message; a row is added only when the result is 1, and other
			// results show nothing.
			int retVal = target.create_v3_tables();

			if (retVal == -1 ) {

				JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("Discovery failed for user ") + " " + value[USER] );

				return;

			}

			else if (retVal == -2 ) {

				JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("TimeSync failed") );

				return;

			}

			else if (retVal == -3 ) {

				JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("User already present for ") + " " + value[TAHO] + " " + SnmpV3Utils.getString(" and ") + " " +value[TAPO]);

				return;

			}


			else if (target.getErrorCode() == 53 ) {

				JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("PrivProtocol or PrivPassword may be wrong") );

				return;

			}

			else if(retVal == 1)

			addRow(value);

			return;

		}

	}

	 class DeleteEntry implements ActionListener{

		/**
		 * The user entry is found through the engine entry for host and port. With no engine entry
		 * or no engine ID, nothing is removed from the USM table, but the caller still drops the
		 * UI row. An exception is passed on, so the caller keeps the UI row.
		 */
		private void removeEntry(String taho , int tapo , String user) {

			try {

				SnmpEngineEntry entry = engineTable.getEntry(taho, tapo);

				if( entry != null)
				{

					byte[] engineID = entry.getEngineID();

					if ( engineID != null )

					usmTable.removeEntry(user.getBytes(), engineID );

				}

			} catch (Exception e) { throw new IllegalStateException(e); }

		}

		public void actionPerformed( ActionEvent ae ) {


			// Every path out of this method, including exceptions, ends without reporting errors
			// to the user except the two dialogs below.
			try {

				if (!isConnected) {

					JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("Database not connected") );

					return;

				}

				String taho = "";

				int tapo = -1;

				String user = "";

				String values[] = null;

				int[] selRows = table.getSelectedRows();

				if (selRows == null || selRows.length == 0)	{

					JOptionPane.showMessageDialog(V3Settings.this, SnmpV3Utils.getString("Select any of the entry in the table to delete"));

					return;

				}

				// All selected rows are copied before any removal, because each removal shifts the
				// indexes of later rows.
				String vals[][] = new String[selRows.length][COLUMN_COUNT];

				for(int i=0 ; i<vals.length; i++)

					vals[i] = getRow(selRows[i]);

				for(int i=0 ; i<vals.length; i++)	{

					values = vals[i];

					taho = values[TAHO];

					// A non-numeric port throws NumberFormatException, caught below, which ends
					// the loop without removing this or later rows.
					tapo = Integer.parseInt(values[TAPO]);

					user = values[USER];

					// If removeEntry throws, the UI row is kept and the catch below ends the loop
					// without a message.
					removeEntry(taho, tapo, user);

					// The row is found again by host, port and user instead of selRows[i], since
					// earlier removals move rows up; the port is rebuilt from the parsed int, e.g.
					// "161".
					int row = getRowIndex(taho, ""+tapo, user);

					if(row != -1) {

						// The model row and both password vectors lose the same index so they stay
						// aligned.
						tableModel.removeRow(row);
						authPass.remove(row); 
						privPass.remove(row); 

					}

				}

			}
			catch(Exception ex){}

		}

	}

	 
	 
																													
	/**
	 * Copies a row onto the shared SnmpTarget; the host is set before the port is parsed, so a bad
	 * port returns false with the new host already on the target.
	 */
	private boolean setTargetParams(String[] value) 
	{

        target.setTargetHost( value[TAHO] );



        try
        {
        	target.setTargetPort( Integer.parseInt(value[TAPO]));
        }
        catch( NumberFormatException nfe )
        {
        	JOptionPane.showMessageDialog( this, SnmpV3Utils.getString("Invalid port:")+ " " + value[TAPO]);
        	return false;
        }

        target.validateUser(true);

        target.setAuthPassword( value[AUPA] );

        // Protocol names become the numeric codes that authToString and privToString read back;
        // NO_AUTH becomes 20 and NO_PRIV becomes 51.
        if( value[AUPR].equals("MD5") )
        target.setAuthProtocol( 21 );

        else if( value[AUPR].equals("SHA") )

        target.setAuthProtocol( 22 );

        else target.setAuthProtocol( 20 );


        if( value[PRPR].equals("CBC-DES") )
        target.setPrivProtocol( 50 );

        else if( value[PRPR].equals("CFB-AES-128") )

        target.setPrivProtocol( 49 );

        else target.setPrivProtocol( 51 ); 

        target.setPrivPassword( value[PRPA] );
        target.setPrincipal( value[USER] );

        // Level texts are matched in translated form; anything that is neither of the first two
        // levels is sent as level 3, shown as Auth,Priv.
        if( value[SELE].equals(SnmpV3Utils.getString(no_auth_no_priv)) )
        target.setSecurityLevel( (byte) 0 );

        else if( value[SELE].equals(SnmpV3Utils.getString(auth_no_priv)) )

        target.setSecurityLevel( (byte) 1 );

        else	target.setSecurityLevel( (byte) 3 );


		return true;

	 }


}
