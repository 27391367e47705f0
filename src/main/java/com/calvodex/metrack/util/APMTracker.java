/*
 * Collects usage, configuration and licence statistics from this server's database and runtime and
 * pushes them to the METrack service on a schedule. callMain decides whether tracking runs at all
 * and hands timer setup to a new thread. initMETracker schedules a one-off upload and a repeating
 * one, both calling dataUpload. dataUpload checks the usagestatistics flag, builds an METrack
 * client, and calls updateUsageStatics, which runs server-supplied queries into one Properties per
 * form, adds locally gathered details, and sends every form in a single request. The timers live
 * in volatile fields so shutDown, running on another thread, can cancel them before sending a
 * final shutdown notice.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBPerformanceUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.google.gson.JsonArray;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.LoadQuery;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Lifecycle is driven through RunProcessInterface: callMain at startup, isInitialized polled
 * afterwards, shutDown at stop.
 */
public class APMTracker implements RunProcessInterface
{
	/**
	 * Set to true at the end of callMain even when tracking was skipped or failed, so it reports
	 * that startup finished, not that uploads are scheduled.
	 */
	private boolean isInitialized=false;
	/**
	 * timer holds the one-off first upload and repeatTimer the periodic one; both stay null until
	 * initMETracker runs, which is why shutDown null-checks them.
	 */
	private volatile Timer timer, repeatTimer;
	
	@Override
	public void callMain(String[] args) 
	{
		try
		{
			// When this system property is true, startup is marked done without recording
			// timestamps or scheduling any upload.
			if(Boolean.getBoolean("isDataPrePopulationStart")) { //No I18N
				isInitialized = true;
				return;
			}
			// These two calls run before the eligibility checks, so they happen on every start,
			// even when uploads are never scheduled.
			TrackerUtil.insertMETrackerTimeStampDetails();
			TrackerUninstallUtil.writeUninstallProps(null);
			String domainName= InetAddress.getLocalHost().getCanonicalHostName();
			// The host counts as invalid when its lower-cased canonical name contains the internal
			// domain string; a null name also counts as invalid.
			boolean isValidDomain = domainName!=null && !domainName.toLowerCase().contains("internal-domain.example");
			Boolean isValidBuildType = EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition();	
			Boolean isInternalValidation =DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled");
			// Uploads start only on an admin server or professional edition, and then only if the
			// domain is valid or the internal datapush flag overrides it. Example: an internal
			// host with the flag true on an admin server still starts the thread.
			if((isValidDomain || isInternalValidation) && isValidBuildType ){
			(new Thread(() -> initMETracker())).start();
			AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
			}
			else
			{
				// When both the domain and the build type fail, only the domain reason is logged.
				if(!isValidDomain)
				{
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build installed in our internal domain."); //No I18N
				}
				else
				{
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build type is different."); //No I18N
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	        // Reached after the try block whether or not it threw.
	        isInitialized = true;
		
	}
	/**
	 * Initialize a thread for ME Tracker.
	 */
	public void initMETracker()
	{	
			try
			{
			// The first upload goes out one minute after this thread runs, separate from the
			// repeating schedule, so data is sent soon after every start.
			timer = new Timer();
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() {
					dataUpload();
				}
			}, 60000);
			
			// By default the repeating upload first fires after 30 minutes and then every seven
			// days.
			long delay = 1800000L;  //START DELAY
			long timeperiod = 604800000L; //REPEAT DELAY
			
			// If this lookup throws, the catch below runs after the one-off timer is already
			// scheduled, so the first upload still happens but no repeating timer is created.
			String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
			if("T".equals(usertype.trim())){ //No I18N
		        // User type "T" shortens the repeat period to one day; the start delay stays at 30
		        // minutes.
		        timeperiod = 86400000L; //REPEAT DELAY
			}
			
			repeatTimer = new Timer();
			// With fixed-rate scheduling each run is timed from the original start rather than
			// from the end of the previous run.
			repeatTimer.scheduleAtFixedRate(new TimerTask() 
			{
				@Override
				public void run() {
					dataUpload();
				}
			}, delay, timeperiod);
			
		}
                catch(Exception ex)
        		{
        			AMLog.logTrackerInfo("APMTracker :: initMETracker() :: Exception occurred while initialize a ME Tracker data push. Error Message: "+ex.getMessage()); //No I18N
        			ex.printStackTrace();
        		}	
	}
	
	/**
	 * To send a data to ME Tracker.
	 */
	private void dataUpload()
	{
		try
		{
			// The flag is read on every run, so turning usage statistics off takes effect at the
			// next cycle without a restart.
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			//Save the data push status in the uninstaller properties file
			TrackerUninstallUtil.updateDataPushStatus(isUpload);
			// When the internal flag is on, the uninstall file is marked with IsInternalValidation
			// on every run.
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")) {
				TrackerUninstallUtil.updateTrackerUninstallFile("IsInternalValidation");
			}
			// Startup details are saved to the database on every run, even when the upload itself
			// is disabled.
			TrackerUtil.saveProcessStartupDetailsinDB();
			if(isUpload)
			{
			Properties proxyProp = getProxyDetails();
			// The database kind is passed as a number: 3 for PostgreSQL, 2 for MS SQL, 1
			// otherwise.
			int databaseType = DBQueryUtil.isPgsql()?3 : DBQueryUtil.isMssql()?2:1;
			// proxyProp is null whenever the proxy is disabled; see getProxyDetails.
			METrack tracker = new METrack(TrackerUtil.CONF_DIR,PureUtils.rootDir,null,null,null,false,proxyProp,null, databaseType);
			// The order is app start, then user details, then the usage forms, all with the same
			// proxy settings.
			tracker.appStart();
			METrack.updateUserDetails(proxyProp);
			updateUsageStatics(proxyProp);
			AMLog.logTrackerInfo("APMTracker :: dataUpload :: Data has updated to the ME Tracker Application");
			}
			else if(!isUpload) 
			{
			AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: dataUpload() :: Exception occurred while uploading a data to ME Tracker. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Collect the usage details of all the forms and send them to ME Tracker.
	 * @param proxyProps
	 */
	private void updateUsageStatics(Properties proxyProps)
	{	
		try
		{
			// Read once and stamped onto every form before sending.
			String buildNumber = AppManagerUtil.getAPMBuildNumber();
			HashMap<String,Properties> formDetails = new HashMap<String,Properties>();
			// Every form named in TRACKER_FORM_DETAILS starts with an empty Properties. The
			// loaders below look forms up by fixed names, so any such name missing from that list
			// would reach them as null.
			TrackerUtil.TRACKER_FORM_DETAILS.forEach((String formName) -> {			
			 formDetails.put(formName, new Properties());
			});
			// The name of the query view is read from the METrack configuration, and the returned
			// XML lists the queries to run. If its root element is null, all query-based loading
			// is skipped, but local details are still loaded and sent.
			Element selectQueryEle = METrack.getZCUtil().viewRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"), null, proxyProps).getDocumentElement(); //No I18N
			if(selectQueryEle!=null)
			{
			LoadQuery lq = new LoadQuery(selectQueryEle);
			if(lq != null)
			{
				// Each key of queryFormMapping names a query group in the view, and its results go
				// into the form named by the value. A failing group is logged and the loop moves
				// on.
				for(Map.Entry<String,String> queryMapping : TrackerUtil.queryFormMapping.entrySet()) 
				{
					Properties queryDetails;
					
					try {
						queryDetails = lq.getLoadQuery(queryMapping.getKey());
						String formName = queryMapping.getValue();
						loadValuesInProperties(queryDetails,formDetails.get(formName));
					} catch (Exception ex) {
						AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for queryMapping: "+queryMapping+". Error Message: "+ex.getMessage()); //No I18N
						ex.printStackTrace();
					}
				}
				// The "All" group goes into inputload through loadMainQueryDetails, which chooses
				// single-row or multi-row reading per query.
				Properties inputload = formDetails.get("inputload");
				loadMainQueryDetails(lq.getLoadQuery("All"),inputload);
				if(DBQueryUtil.isPgsql())
				{
					// The POSTGRESQL group adds its results to inputload only when the database is
					// PostgreSQL.
					loadValuesInProperties(lq.getLoadQuery("POSTGRESQL"),inputload);
				}
				// The GLOBALCONFIG group is written into the local global config table instead of
				// into a form.
				updateGlobalConfigValue(lq.getLoadQuery("GLOBALCONFIG"));
				}
			}
			// Local loaders run after the query results are stored, so any key set by both keeps
			// the local value.
			loadBasicDetails(formDetails.get("inputload")); 
			loadOPMDetails(formDetails.get("inputload"));
			loadConfigurationDetails(formDetails.get("inputConfigDetails")); //No I18N
			loadDiscoveryDetails(formDetails.get("inputDiscoveryDetails")); //No I18N
			loadLicenseDetails(formDetails.get("inputlicense"));
			WEBTableMETrackerUtil.loadEUMDetails(formDetails.get("inputWebTeam"));
			TrackerErrorUtil.loadErrorDetails(formDetails.get("inputErrorLogs"));//No I18N
			ApplicationData appData = new ApplicationData();
			// Each form gets BuildNumber and is added to appData; a form that fails to add is
			// logged and left out while the others are still sent.
			for (Map.Entry<String, Properties> trackerDetails : formDetails.entrySet()) {	
				try {
					Properties formValues = trackerDetails.getValue();
					formValues.setProperty("BuildNumber", buildNumber);
					appData.addRecord(trackerDetails.getKey(),formValues);
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for trackerDetails: "+trackerDetails+". Error Message: "+ex.getMessage()); //No I18N
					ex.printStackTrace();
				}

			  }            
			// All forms go out in one multi-form request. The raw response is logged only when the
			// internal datapush flag is on.
			String response = METrack.updateMultiFormdData(appData,proxyProps);
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")) {
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker. Response from ME Tracker: "+response); //No I18N
			} else {
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker."); //No I18N
			}
		}
		catch (Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while sending data. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}
	}
		
	/**
	 * Each property name in queryProps names a query and the column that holds the result key, and
	 * its value is the SQL text. Each entry runs on its own, so one failing query does not stop
	 * the rest.
	 */
	private void loadValuesInProperties(Properties queryProps,Properties resultProps)
	{	
		try
		{
			for(Enumeration<?> queryValues = queryProps.propertyNames(); queryValues.hasMoreElements();)
    		{
				try {
				String key=(String)queryValues.nextElement();
    			String query=queryProps.getProperty(key);
    			loadQueryValuesInProperties(query,key,resultProps);
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output inside the While loop. Error Message: "+ex.getMessage()); //No I18N
					ex.printStackTrace();
				}
    		}
		}
		catch(Exception e)
		{
			AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output. Error Message :: "+e.getMessage());//No I18N
			e.printStackTrace();
		}	
	}
	
	/**
	 * Store the results of Query in Properties.
	 * @param query
	 * @param name
	 * @param resultProps
	 */
	private void loadQueryValuesInProperties(String query,String name,Properties resultProps)
	{	
		ResultSet rs = null;
		try
		{
			// Every row becomes one property: the column named after the query supplies the key
			// and the second column supplies the value.
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				try {
				String type = rs.getString(name);
				String value = rs.getString(2);
				// Rows whose value fails SecurityUtil.isValid are dropped.
				if(SecurityUtil.isValid(value) ) {
				// The key has whitespace, hyphens, slashes, dots and parentheses removed, so
				// "Windows 2008 (R2)" becomes "Windows2008R2". Rows that end up with the same key
				// overwrite each other, and the last row wins.
				Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type);
				resultProps.setProperty(matcher.replaceAll(""), value);
				}	
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: loadQueryValuesInProperties() :: Exception occurred while loading the Query output. inside the While loop. Error Message: "+ex.getMessage()); //No I18N
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: loadQueryValuesInProperties() :: Exception occurred while executing the Query. Query Name :: "+name+" :: Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}
		finally
		{
			// Runs on both success and failure, so the result set is always handed back to the
			// pool.
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Store the results of single column Query in Properties.
	 * @param query
	 * @param name
	 * @param resultProps
	 */
	private void loadSingleColumnQueryValuesInProperties(String query,String name,Properties resultProps)
	{	
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read, and the query name itself is the property key. A null
			// column value makes setProperty throw, which is caught and logged, and the key is
			// left unset.
			if(rs.next()) {
				resultProps.setProperty(name, rs.getString(name));
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: sendUsageDetails() :: Exception occurred while executing the Query. Query Name :: "+name+" :: Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	/**
	 * Load the details of the main queries.
	 * @param mainQueries
	 * @param inputload
	 */
    private void loadMainQueryDetails(Properties mainQueries,Properties inputload)
    {
		try
    	{
		 for(Enumeration<?> primaryValues = mainQueries.propertyNames(); primaryValues.hasMoreElements();)
    		{	
				try {			
    			String key=(String)primaryValues.nextElement();
    			 String query=mainQueries.getProperty(key);
					// On databases other than PostgreSQL, "monitortype" is always read row by row,
					// even if it appears in singleColumnQuery.
					if("monitortype".equals(key) && !DBQueryUtil.isPgsql()) {
						loadQueryValuesInProperties(query, key, inputload);
					} else if(TrackerUtil.singleColumnQuery.contains(key)) {
						loadSingleColumnQueryValuesInProperties(query,key, inputload);
					} else {
						loadQueryValuesInProperties(query,key,inputload);
					}
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: loadQueryValuesInProperties() :: Exception occurred while loading the main Query inside the While loop. Error Message: "+ex.getMessage()); //No I18N
					ex.printStackTrace();
				}
    		}
    	}
    	catch(Exception ex)
    	{
    	   ex.printStackTrace();
    	}
    }
    
	/**
	 * Fetch the basic data to load in ME Tracker
	 * @param inputload
	 */
	private static void loadBasicDetails(Properties inputload) 
	{
		try
		{
			// did and NewMonitorAddSucceed are added only when present, since Properties rejects
			// null values.
			if(DBUtil.hasGlobalConfigValue("did"))  
			{
				inputload.setProperty("did", DBUtil.getGlobalConfigValue("did")); //No I18N
			}
			String newMonitorAddSucceed = TrackerUtil.getTimeStampValue("NewMonitorAddSucceed"); //No I18N
			if(newMonitorAddSucceed != null)
			{
				inputload.setProperty("NewMonitorAddSucceed", newMonitorAddSucceed); //No I18N
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void loadOPMDetails(Properties inputload)
	{
		try
		{
			// The flags are stored as the strings "true" or "false"; OPM identifiers and the OPM
			// version are added only for the plugin.
			String isOPMPlus = PluginUtil.isOPMPlus()?"true":"false"; //No I18N
			String isOPMPlusElBasedLic = PluginUtil.isOPMPlusElBasedLic()?"true":"false"; //No I18N
			String isPlugin = PluginUtil.isPlugin()?"true":"false"; //No I18N
			inputload.setProperty("IsOPMPlus", isOPMPlus); //No I18N
			inputload.setProperty("IsOPMPlusElementBasedLicense", isOPMPlusElBasedLic); //No I18N
			inputload.setProperty("IsPlugin", isPlugin); //No I18N
			if(PluginUtil.isPlugin())
			{
			String opmDID = TrackerUtil.getOPMDID(); 
			String customerId = TrackerUtil.getOPMMeTrackerCustomerId();
			if(opmDID != null)
			{
				inputload.setProperty("OPMDID", opmDID); //No I18N
			}
			if(customerId != null)
			{
			inputload.setProperty("OPMCustomerId", customerId); //No I18N
			}
			inputload.setProperty("OPMBuildNumber", String.valueOf(RequestUtil.getOPMVersion())); //No I18N
			}		
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}	
	}
	
	private static void loadConfigurationDetails(Properties inputProps)
	{
		try
		{
			// The configuration form gets the same OPM flags as inputload, because both call
			// loadOPMDetails.
			loadOPMDetails(inputProps);
			// put is used instead of setProperty so that non-String values such as JsonArray and
			// JSONObject can be stored. getProperty returns null for those values.
			inputProps.put("Edition", TrackerUninstallUtil.getProductEditionProp(EnterpriseUtil.getServerType())); //No I18N
			inputProps.put("LoadFactor", LoadFactorCalculator.getLoadFactor()); //No I18N
			inputProps.put("IsAPMStartedAsService", System.getProperty("am.server.service", "false")); //No I18N
			inputProps.put("TomcatVersion", System.getProperty("tomcat.version")); //No I18N
			inputProps.put("JavaVersion", System.getProperty("java.version")); //No I18N
			inputProps.put("JavaVendor",System.getProperty("java.vendor"));    //No I18N
			inputProps.put("DatabaseVersion", DBPerformanceUtil.getAPMDatabaseVersion()); //No I18N
			if(DBQueryUtil.isMssql())
			{
				inputProps.put("MSSQLDatabaseDriver", Constants.isMSJdbcDriver()?"Microsoft JDBC Driver":"jTDS JDBC Driver"); //No I18N
			}
			// These caches are filled only when empty, and each is then read through its "0"
			// entry. If that entry is missing the call throws, and the catch skips every
			// configuration detail after it.
			if(AMCacheHandler.dbparamsMap.isEmpty())
			{
				AMCacheHandler.getDBParamsProps();
			}
			inputProps.put("DatabaseConnectionsCount", AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS", "0")); //No I18N
			
			if(AMCacheHandler.jvmParamsMap.isEmpty())
			{
				AMCacheHandler.readJVMparamsFromStartupFile();
			}
			HashMap<String, String> jvmParamsMap = AMCacheHandler.jvmParamsMap.get("0");
			inputProps.put("MaximumPermgenSize",jvmParamsMap.getOrDefault("maxPermgenSize","0")); //No I18N
			inputProps.put("MaximumJavaHeapSize",jvmParamsMap.getOrDefault("maxHeap","0")); //No I18N
			
			if(AMCacheHandler.threadsMap.isEmpty())
			{
				AMCacheHandler.readThreadsConfFileProps();
			}
			HashMap<String, String> threadsMap = AMCacheHandler.threadsMap.get("0");			
			inputProps.put("MainThread",threadsMap.getOrDefault("main","0")); //No I18N
			inputProps.put("URLMonitorThread",threadsMap.getOrDefault("URLMonitor","0")); //No I18N
			inputProps.put("KeyValueMonitorThread",threadsMap.getOrDefault("KeyValue_Monitor","0")); //No I18N
			inputProps.put("MQSeriesThread",threadsMap.getOrDefault("MQSeries","0")); //No I18N
			inputProps.put("DataCollectionThread",threadsMap.getOrDefault("DataCollection","0")); //No I18N
			inputProps.put("CustomMonitorThread",threadsMap.getOrDefault("CustomMonitor","0")); //No I18N
			inputProps.put("QueryMonitorThread",threadsMap.getOrDefault("QueryMonitor","0")); //No I18N	
			JsonArray monitorDetails = DBPerformanceUtil.getMonitorDetailsWithHugeChild();
			// The child monitor breakdown is added only when the array is non-null and non-empty.
			if(monitorDetails!=null && monitorDetails.size()>0)
			{
				inputProps.put("ChildMoCountDetails",monitorDetails);
			}
			if(EnterpriseUtil.isAdminServer()) {
				// Managed server monitor counts are collected only on the admin server.
				inputProps.put("MASMonitorCount",DBPerformanceUtil.getManagedServerMonitorDetails());
			}
			String primaryKeyUpdatedTables = TrackerUtil.getMetrackDetailsValue("PrimaryKeyUpdatedTables","DBSchemaPrimaryKeyUpdatedTables");
			if(primaryKeyUpdatedTables!=null) {
				inputProps.put("PrimaryKeyUpdatedTables",primaryKeyUpdatedTables);
			}
			// SAML details are merged last, so they replace any earlier keys with the same name.
			inputProps.putAll(SAMLUtil.getMETrackerSAMLDetails());	
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the Configuration Details. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}	
	}
	
	private static void loadDiscoveryDetails(Properties inputProps)
	{
		try
		{
			JSONObject monitorsAddedViaAutoDiscovery = TrackerUtil.getMonitorsCountAddedViaAutoDiscovery();
			// Each auto-discovery count is added only when the JSON object is non-null and has at
			// least one entry.
			if(monitorsAddedViaAutoDiscovery != null && monitorsAddedViaAutoDiscovery.length()>0)
			{
				inputProps.put("MonitorsAddedViaAutoDiscovery", monitorsAddedViaAutoDiscovery); //No I18N
			}
			JSONObject monitorsAddedViaADDM = TrackerUtil.getMonitorsCountAddedViaADDM();
			if(monitorsAddedViaADDM != null && monitorsAddedViaADDM.length()>0)
			{
				inputProps.put("MonitorsAddedViaADDM", monitorsAddedViaADDM); //No I18N
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: loadDiscoveryDetails() :: Exception occurred while fetching the Discovery Details. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Update the value in AM_GLOBALCONFIG table.
	 * @param query
	 */
	private void updateGlobalConfigValue(Properties query)
	{	
		try
		{
			for(Enumeration<?> primaryValues = query.propertyNames(); primaryValues.hasMoreElements();)
			{	
				try {		
				String key=(String)primaryValues.nextElement();
				String value=query.getProperty(key);
				// Both key and value must pass SecurityUtil.isValid. The global config select
				// prefix is removed from the value and the rest is trimmed, so "SELECT VALUE FROM
				// AM_GLOBALCONFIG WHERE NAME=abc " is stored as "abc".
				if(SecurityUtil.isValid(key) && SecurityUtil.isValid(value)) {
				if(value.contains("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=")) { //No I18N
					value = value.replace("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=", ""); //No I18N
				}
					DBUtil.insertOrUpdateGlobalConfigValue(key, value.trim());
				}
				} catch (Exception e) {
					AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table in while loop. Error Message :: "+e.getMessage());//No I18N
					e.printStackTrace();
				}
			}
		}	
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Fetch the license details to load in ME Tracker
	 * @param licenseProps
	 */
	private void loadLicenseDetails(Properties licenseProps)
	{
		try
		{
			Properties addonStatus = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
			// Add-on status is merged into the licence form only when both objects exist, and
			// matching keys are overwritten.
			if(licenseProps != null && addonStatus != null)
			{
				licenseProps.putAll(addonStatus);
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: loadLicenseDetails() :: Exception occurred while fetching the Addon License Details. :: Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}
	}
	
	private Properties getProxyDetails()
	{
		Properties proxyProp = null;
		try
		{	
			// With the proxy enabled, its properties are returned and also written out for the
			// tracker. Otherwise any leftover tracker proxy file is deleted and null is returned,
			// so METrack connects directly.
			if( DBUtil.getGlobalConfigValueasBoolean("useproxy"))
			{	//No I18N
				proxyProp = ProxyUtil.getProxyProps();
				TrackerUtil.writeProxyprops();
			}
			else
			{
				File trackerProxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
				if(trackerProxyFile.exists())
				{
					trackerProxyFile.delete();
					AMLog.logTrackerInfo("APMTracker :: getProxyDetails() :: Deleted METrackProxy.properties, since proxy is diabled");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return proxyProp;	
	}
	@Override
	public boolean isInitialized() 
	{
		return  isInitialized;
	}
	
	@Override
	public void shutDown()
	{
		try
		{
			// Cancelling stops future runs; Timer.cancel does not interrupt an upload that is
			// already running.
			if (timer != null) {
				timer.cancel();
			}
			if (repeatTimer != null) {
				repeatTimer.cancel();
			}
           // MAS software info is written on every admin server shutdown, whatever the usage flag
           // says.
           if (EnterpriseUtil.isAdminServer()) {
             SWMgmtUtil.writeDownMASSWInfo();
          }
		    boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			// The shutdown notice is sent only when usage statistics are enabled and the server is
			// an admin server, professional edition or cloud edition. It uses the proxy whenever
			// the proxy flag is set.
			if(isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition()))
			{
				boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				if(isProxyConnection) {
				Properties proxyProp = ProxyUtil.getProxyProps();
				METrack.shutdown(proxyProp);
				} else {
				METrack.shutdown();
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.logTrackerInfo("APMTracker :: shutDown() :: Exception occurred while shutdown ME Tracker. Error Message :: "+ex.getMessage());//No I18N
			ex.printStackTrace();
		}	
	}
	
}
