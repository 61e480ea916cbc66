/*
 * Loads a report's dataset rows into the viewer's caches and serves copies of them to callers.
 * loadData picks one source per call: Nexacro local data, the viewer's own datasets posted as
 * compressed SQL ids, a live JDBC connection (executeUpdates and runQueries), a gateway servlet
 * whose request is built by buildParams, or text that the viewer already holds, which getDatum
 * splits into rows. Gateway replies go through receiveData and parseArgs, or receiveBinary and
 * parseBinary, and replaceBlobs lifts tagged BLOB text into keyed entries. All three tables live
 * on the viewer and are shared. cacheOne maps a SQL id to String[][] rows, cacheTwo maps "BLOB_n"
 * keys to BLOB text or decoded Images, and cacheThree holds per-band overrides. filterRows,
 * buildBindRows, getParamValue and cloneRows read cacheOne, so loadData has to fill it first.
 */
package app.data;

import model.ArgumentTable;
import report.BaseDatasetInfo;
import model.ColumnInfo;
import report.DatasetInfo;
import model.MetaColumnSet;
import model.PrintContext;
import report.SqlSource;

import util.DataFilter;
import util.ImageDecoder;
import app.util.PadUtil;
import app.util.TextLines;
import app.util.ResponseParser;
import app.util.UrlCodec;

import text.SqlTextUtil;

import nexacro.NexacroDataReader;

import logging.DataLogger;
import defs.ExprDefs;
import core.SqlBuilder;

import com.syroria.jdf.db.JDFCallableStatement;
import com.syroria.jdf.db.JDFResultSet;
import com.syroria.jdf.db.JDFStatement;
import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.base64.BASE64Encoder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.syroria.report.preview.UbiViewer;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Static helpers only; COMPRESS_TYPES, used unqualified in loadData, is not declared here and
 * reaches this class through the implemented ExprDefs interface.
 */
public class DataFetcher implements ExprDefs {

	/**
	 * Refills the viewer caches for the SQL ids in originalSqlIds, and the first matching case
	 * wins. A runtime report only gets fresh cacheTwo and cacheThree. Nexacro local data is read
	 * by NexacroDataReader. Non-empty viewer datasets are posted to the gateway. A JDBC connection
	 * runs the SQL directly. Otherwise servletURL2 chooses between local file text, the
	 * "array"/"vector" in-memory datasets, a gateway post, or datasetMap strings.
	 */
	public final static void loadData(PrintContext printContext, Vector originalSqlIds) {
	    if (printContext.viewer.isRuntimeReport) {
	    	// cacheOne is left as it is in this case, so rows stored by an earlier call stay
	    	// visible to readers.
	    	printContext.viewer.cacheTwo = new Hashtable();
	    	printContext.viewer.cacheThree = new Hashtable();
        } else {
            Object no_ubi_datasetinfo_datas = null;
            
            // The assignment inside the condition keeps the "nexacro_localdata" entry, which is
            // only taken when the client type is "nexacro" and a datasetMap exists.
            if (printContext.viewer.clientType.equals("nexacro")
                    && printContext.viewer.datasetMap != null 
                    && (no_ubi_datasetinfo_datas = printContext.viewer.datasetMap.get("nexacro_localdata")) != null) {
                String nexacroLocalData = no_ubi_datasetinfo_datas.toString(); 
                
    if (printContext.viewer.isDebug) {
                    System.out.println("nexacroLocalData : " + nexacroLocalData);
                }  
                printContext.viewer.cacheOne = new Hashtable();
                printContext.viewer.cacheTwo = new Hashtable();
                printContext.viewer.cacheThree = new Hashtable();
                
                NexacroDataReader nexacroDataReader = new NexacroDataReader(); 
                // When the reader throws, the stack trace is printed and cacheOne stays the empty
                // table made just above.
                try {
                    Hashtable nexacro_localdata = nexacroDataReader.getDatum(printContext, originalSqlIds, nexacroLocalData);
                    if (nexacro_localdata != null) {
                        printContext.viewer.cacheOne.putAll(nexacro_localdata);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here keeps the gateway and JDBC branches below from overwriting what
                // the Nexacro reader stored.
                return;
            }else if (printContext.viewer.datasets != null && printContext.viewer.datasets.size() > 0) {
                printContext.viewer.cacheOne = new Hashtable();
                printContext.viewer.cacheTwo = new Hashtable();
                printContext.viewer.cacheThree = new Hashtable();
                
    if(printContext.viewer.isDebug) {
                    System.out.println("ubiviewer.datasetInfos : "+printContext.viewer.datasetInfos);
                    System.out.println("-------------------------------------------------------");              
                }  
                
                // The request opens with paramType and the deflated, URL-encoded datasetInfos
                // text. Each selected SQL id then adds an sqlids/sqlcolumns pair, so the servlet
                // receives repeated parameters in the order of enumeration.
                String datasetInfoAllString = java.net.URLEncoder.encode(PadUtil.deflate(printContext.viewer.datasetInfos));
                StringBuffer sb = new StringBuffer();
                sb.append("paramType=nexacro");
                sb.append("&dsinfos=");
                sb.append(datasetInfoAllString);
                
                Hashtable dbinfos = printContext.getDatasetInfos();
                Enumeration enumeration = dbinfos.keys();
                
                while( enumeration.hasMoreElements()) {
                    String unitID = (String) enumeration.nextElement();
                    BaseDatasetInfo datasetInfo = (BaseDatasetInfo)dbinfos.get(unitID);
                    String columnString = datasetInfo.getColumnString();
                    // The first character of the column string is dropped before it is deflated
                    // and sent.
                    columnString = columnString.substring(1);
                    
                    // One encoded column string is made per unit and repeated with every SQL id of
                    // that unit, for selects and updates alike.
                    String datasetInfoString = java.net.URLEncoder.encode(PadUtil.deflate(columnString));
                    
                    Hashtable list = printContext.getSelectSets(unitID);
                    Enumeration dbEnumeration = list.keys();
                    // SELECT SQL문 처리
                    
                    while (dbEnumeration.hasMoreElements()) {
                        String sqlId = (String) dbEnumeration.nextElement();
                        
                        // Only ids that the caller asked for are sent; the update sets below are
                        // sent for every key, without this filter.
                        if (originalSqlIds.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                            continue;
                        
                        MetaColumnSet metaColumnSet = (MetaColumnSet) list.get(sqlId);
                        
                        //Nexacro SQL문 처리(SELECT)
                        String sqlText = metaColumnSet.getSqlId();
                        sqlText = java.net.URLEncoder.encode(PadUtil.deflate(sqlText));
                        sb.append("&sqlids=" + sqlText);
                        sb.append("&sqlcolumns=" + datasetInfoString);                      
                    }
                    
                    // InsertSQL 처리                    
                    Hashtable metaUpdateList = printContext.getUpdateSets(unitID);
                    Enumeration enumUpdate = metaUpdateList.keys();
                    
                    while (enumUpdate.hasMoreElements()) {
                        String updateKey = (String) enumUpdate.nextElement();
                        MetaColumnSet metaUpdateColumnSet = (MetaColumnSet) metaUpdateList.get(updateKey);
                        String updateSqlText = metaUpdateColumnSet.getSqlId();
                        updateSqlText = java.net.URLEncoder.encode(PadUtil.deflate(updateSqlText));
                        sb.append("&sqlids=" + updateSqlText);
                        sb.append("&sqlcolumns=" + datasetInfoString);
                    }
                }
                
    if (printContext.viewer.isDebug) {
                    System.out.println(sb.toString());  
                    System.out.println("-------------------------------------------------------");
                }  
                
                // The response replaces cacheOne. Blob sections in it are moved into the cacheTwo
                // created above by replaceBlobs, which runs inside receiveData.
                printContext.viewer.cacheOne = receiveData(printContext.viewer, sb.toString());
            } else if (printContext.viewer.dbConnection != null) {

                // executeUpdates creates the three caches itself before it runs the prehandle,
                // select and update statements on this connection.
                executeUpdates(printContext.viewer.dbConnection, printContext, originalSqlIds);

            } else {
                String tmpSQL;
                String tmpSQLType;
                String dbCharset = "";

                String columnString = "";
                String sendString = "";

                Hashtable dbinfos = printContext.getDatasetInfos();
                Enumeration enumeration;
                Enumeration dbEnumeration;

                printContext.viewer.cacheOne = new Hashtable();
                printContext.viewer.cacheTwo = new Hashtable();
                printContext.viewer.cacheThree = new Hashtable();

                String arch = "";
                printContext.getCharset();
                ArgumentTable args = printContext.getArguments();

                // A non-empty servletURL2 selects one of three modes by its text. An LDfile/LRfile
                // prefix means the data source text is already local. "array" or "vector" means
                // the viewer's in-memory datasets. Anything else is a gateway URL. A null or empty
                // value goes to the datasetMap branch further down.
                if (printContext.viewer.servletURL2 != null && !printContext.viewer.servletURL2.equals("")) {

                    // The prefix test is case-insensitive and needs more than six characters, so a
                    // bare "LDfile" falls through to the gateway branch.
                    if (printContext.viewer.servletURL2.length() > 6 && (printContext.viewer.servletURL2.substring(0, 6).equalsIgnoreCase("LDfile") || printContext.viewer.servletURL2.substring(0, 6).equalsIgnoreCase("LRfile"))) {
                        String unitID = "";

                        enumeration = dbinfos.keys();

                        while (enumeration.hasMoreElements()) {
                            unitID = (String) enumeration.nextElement();
                            DatasetInfo info = (DatasetInfo) dbinfos.get(unitID);

                            Hashtable list = printContext.getSelectSets(unitID);
                            Enumeration items = list.keys();

                            // SELECT 문 처리
                            while (items.hasMoreElements()) {
                                String sqlId = (String) items.nextElement();

    if (originalSqlIds.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                                    continue;

                                MetaColumnSet mcs = (MetaColumnSet) list.get(sqlId);

                                String sql = mcs.getDataSource();
                                // Tagged blob sections are swapped for BLOB_n keys before the text
                                // is split, so the blob content no longer contains the row or
                                // column delimiters when getDatum tokenizes it.
                                sql = replaceBlobs(printContext.viewer, sql);

                                // getDatum uses the unit's delimiters and, for UDS units, drops
                                // rows that do not match the WHERE arguments; the rows are stored
                                // under the SQL id.
                                printContext.viewer.cacheOne.put(sqlId, getDatum(printContext.viewer, info, mcs, sql));
                            }

                            // INSERT 문 처리
                            Hashtable metaUpdateList = printContext.getUpdateSets(unitID);
                            Enumeration enumUpdate = metaUpdateList.keys();

                            while (enumUpdate.hasMoreElements()) {
                                String updateKey = (String) enumUpdate.nextElement();
                                MetaColumnSet metaUpdateColumnSet = (MetaColumnSet) metaUpdateList.get(updateKey);

                                String sql = metaUpdateColumnSet.getDataSource();
                                sql = replaceBlobs(printContext.viewer, sql);
                                printContext.viewer.cacheOne.put(updateKey, getDatum(printContext.viewer, info, metaUpdateColumnSet, sql));
                            }
                        }
                        // Column sets and dataset profiles of the form are loaded afterwards with
                        // the viewer's default delimiters, so for a shared key their rows replace
                        // those stored above.
                        loadFormSets(printContext, originalSqlIds);
                    } else if (!printContext.viewer.servletURL2.equalsIgnoreCase("array") && !printContext.viewer.servletURL2.equalsIgnoreCase("vector")) {

                        enumeration = dbinfos.keys();
                        while (enumeration.hasMoreElements()) {
                            String unitID = (String) enumeration.nextElement();
                            columnString = "";
                            DatasetInfo info = (DatasetInfo) dbinfos.get(unitID);
                            // Without an explicit data source the unit id is sent in its place.
                            String dataSource = info.getDataSource();
                            if (dataSource == null)
                                dataSource = unitID;
                            dbCharset = info.getDbCharset();

                            String type = "DB";

                            // Only UDS units whose source type is "Servlet" or "XPlatform(Ajax)"
                            // send their URL as dburl. columnString is cleared at the top of each
                            // unit, so other units send an empty dburl.
                            if (info.getType().equals("UDS")) {
                                type = "UDS";

                                if (((BaseDatasetInfo) info).getSourceType().equals("Servlet") || ((BaseDatasetInfo) info).getSourceType().equals("XPlatform(Ajax)")) {
                                    columnString = ((BaseDatasetInfo) info).getUrl();
                                }
                            }

                            // PREHANDLE SQL문 처리
                            tmpSQLType = "prehandle";
                            // Prehandle statements go first in the request and are sent for every
                            // key, not filtered by originalSqlIds, always with an empty dburl.
                            Hashtable list = printContext.getPrehandleSqls(unitID);
                            Enumeration enumeration1 = list.keys();
                            while (enumeration1.hasMoreElements()) {
                                String sqlId = (String) enumeration1.nextElement();
                                SqlSource sqlsource = (SqlSource) list.get(sqlId);
                                // getSql strips comments and escapes '#' before the argument
                                // values are bound into the text.
                                tmpSQL = getSql(sqlsource.getSql());
                                SqlBuilder sqlBuilder = new SqlBuilder();
                                tmpSQL = sqlBuilder.bind(tmpSQL, args);

                                sendString = buildParams(printContext.viewer, unitID, type, tmpSQLType, sqlId, dbCharset, dataSource, tmpSQL, "");

                                // Each buildParams result ends with '&', so the pieces join
                                // directly into one form-encoded body.
                                arch = arch + sendString;
                            }

                            // SELECT SQL문 처리
                            tmpSQLType = "sql";
                            Hashtable dbList = printContext.getSelectSets(unitID);
                            dbEnumeration = dbList.keys();
                            while (dbEnumeration.hasMoreElements()) {
                                
                                String sqlId = (String) dbEnumeration.nextElement();
                                
                                if (originalSqlIds.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                                    continue;
                                
                                MetaColumnSet metaColumnSet = (MetaColumnSet) dbList.get(sqlId);
                                
                                tmpSQL = metaColumnSet.getSql();
                                tmpSQL = getSql(tmpSQL);
                                SqlBuilder sqlBuilder = new SqlBuilder();
                                tmpSQL = sqlBuilder.bind(tmpSQL, args);

                                sendString = buildParams(printContext.viewer, unitID, type, tmpSQLType, sqlId, dbCharset, dataSource, tmpSQL, columnString);

                                arch = arch + sendString;
                            }

                            // INSERT SQL 처리
                            Hashtable metaUpdateList = printContext.getUpdateSets(unitID);
                            Enumeration enumUpdate = metaUpdateList.keys();

                            while (enumUpdate.hasMoreElements()) {
                                String updateKey = (String) enumUpdate.nextElement();
                                
                                if (originalSqlIds.indexOf(updateKey) == -1)    // sql id list에 없으면 skip)
                                    continue;
                                
                                MetaColumnSet metaUpdateColumnSet = (MetaColumnSet) metaUpdateList.get(updateKey);
                                tmpSQL = metaUpdateColumnSet.getSql();
                                tmpSQL = getSql(tmpSQL);
                                SqlBuilder sqlBuilder = new SqlBuilder();
                                tmpSQL = sqlBuilder.bind(tmpSQL, args);
                                sendString = buildParams(printContext.viewer, unitID, type, tmpSQLType, updateKey, dbCharset, dataSource, tmpSQL, columnString);
                                arch = arch + sendString;
                            }
                        }

                        // The trailing '&' left by the last piece is cut off. An empty arch skips
                        // this, and receiveData then returns an empty table without connecting.
                        if (arch.length() != 0) {
                            try {
                                String last = arch.substring(arch.length() - 1, arch.length());
                                if (last.equals("&")) {
                                    arch = arch.substring(0, arch.length() - 1);
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Protocol type "2" expects a binary reply decoded by parseBinary; any
                        // other value gets the text reply parsed by parseArgs.
                        if (printContext.viewer.gatewayProtocolType.equals("2")) {
                            printContext.viewer.cacheOne = receiveBinary(printContext.viewer, arch);
                        } else {
                            printContext.viewer.cacheOne = receiveData(printContext.viewer, arch);
                        }

                    } else {
                        // In array/vector mode, no SQL runs. Each requested id takes the viewer
                        // dataset stored under the unit's Dbid, or failing that under the id
                        // itself, and ids found under neither key are left out of cacheOne.
                        enumeration = dbinfos.keys();
                        while (enumeration.hasMoreElements()) {
                            String unitID = (String) enumeration.nextElement();
                            DatasetInfo datasetInfo = (DatasetInfo) dbinfos.get(unitID);
                            Hashtable ht_sqlScript = printContext.getSelectSets(unitID);
                            Enumeration e_sqlScript = ht_sqlScript.keys();
                            while (e_sqlScript.hasMoreElements()) {
                                String sqlId = (String) e_sqlScript.nextElement();

                                if (originalSqlIds.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                                    continue;

                                if (printContext.viewer.getDatasets().get(datasetInfo.getDbid()) != null) {
                                    printContext.viewer.cacheOne.put(sqlId, printContext.viewer.getDatasets().get(datasetInfo.getDbid()));
                                } else if (printContext.viewer.getDatasets().get(sqlId) != null) {
                                    printContext.viewer.cacheOne.put(sqlId, printContext.viewer.getDatasets().get(sqlId));
                                }
                            }
                            
                            // InsertSQL 처리
                            Hashtable metaUpdateList = printContext.getUpdateSets(unitID);
                            Enumeration enumUpdate = metaUpdateList.keys();
                            
                            while (enumUpdate.hasMoreElements()) {
                                String updateKey = (String) enumUpdate.nextElement();
                                
                                if (printContext.viewer.getDatasets().get(datasetInfo.getDbid()) != null) {
                                    printContext.viewer.cacheOne.put(updateKey, printContext.viewer.getDatasets().get(datasetInfo.getDbid()));
                                } else if (printContext.viewer.getDatasets().get(updateKey) != null) {
                                    printContext.viewer.cacheOne.put(updateKey, printContext.viewer.getDatasets().get(updateKey));
                                }
                            }

                        }
                    }
                        

                } else {
                    // Each datasetMap entry holds the data of one SQL id as a string, which may
                    // start with a header enclosed in 0x1e characters that names how the rest is
                    // encoded.
                    Hashtable hashtable = printContext.viewer.datasetMap;

                    if (hashtable != null && !"".equals(hashtable)) {
                        String sqlId = null;
                        enumeration = hashtable.keys();

                        while (enumeration.hasMoreElements()) {
                            sqlId = (String) enumeration.nextElement();

                            // sql id list에 없으면 skip
                            if (originalSqlIds.indexOf(sqlId) == -1)
                                continue;
                            
                            String dataset = (String) hashtable.get(sqlId);

                            // Null or empty entries are skipped, and this keeps charAt(0) below
                            // from failing on an empty string.
                            if (dataset == null || "".equals(dataset)) {
                                continue;
                            }

                            int pos = 0;
                            String compressType = "SETDATASET_STREAM";

                            // With a header 0x1e NAME 0x1e, compressTypeTmp is NAME and pos ends
                            // just past the second separator. A six-letter name gives pos 8. A
                            // name not in COMPRESS_TYPES keeps the default "SETDATASET_STREAM".
                            if (dataset.charAt(0) == 0x1e) {
                                pos = dataset.indexOf(0x1e, 1);
                                String compressTypeTmp = dataset.substring(1, pos);

                                for (int i = 0; i < COMPRESS_TYPES.length; i++) {
                                    if (COMPRESS_TYPES[i].equals(compressTypeTmp)) {
                                        compressType = COMPRESS_TYPES[i];
                                        break;
                                    }
                                }

                                pos++;
                            }

                            // A FILE entry continues as type 0x1e delete-flag 0x1e file name. The
                            // inner type replaces the default, and the rows are read from the
                            // named file, which is deleted afterwards when the flag is "1".
                            if (compressType.equals("FILE")) {
                                compressType = "SETDATASET_STREAM";

                                int idx2 = dataset.indexOf(0x1e, pos);
                                String compressTypeTmp = dataset.substring(pos, idx2);

                                String deleteValue = dataset.substring(idx2 + 1, dataset.indexOf(0x1e, idx2 + 1));
                                boolean deleteFlag = false;// not local!!
                                if ("1".equals(deleteValue)) {
                                    deleteFlag = true;// local!
                                }

                                for (int i = 0; i < COMPRESS_TYPES.length; i++) {
                                    if (COMPRESS_TYPES[i].equals(compressTypeTmp)) {
                                        compressType = COMPRESS_TYPES[i];
                                        break;
                                    }
                                }

                                String orgFileName = dataset.substring(dataset.indexOf(0x1e, idx2 + 1) + 1);
                                dataset = readSource(printContext.viewer, orgFileName, deleteFlag);
                            } else {
                                dataset = dataset.substring(pos);
                            }

                            // resolveRows only understands "STREAM" and "TOBEXML"; any other type
                            // returns null, and such ids are not put into cacheOne.
                            String sqlResults[][] = resolveRows(printContext.viewer, sqlId, dataset, compressType);

                            if (sqlResults != null) {
                                printContext.viewer.cacheOne.put(sqlId, sqlResults);
                            }
                        }
                    } else {
                        // With no datasetMap, each set's own data source text is split locally,
                        // the same as in the LDfile/LRfile branch.
                        enumeration = dbinfos.keys();
                        while (enumeration.hasMoreElements()) {
                            String unitID = (String) enumeration.nextElement();
                            DatasetInfo info = (DatasetInfo) dbinfos.get(unitID);

                            Hashtable list = printContext.getSelectSets(unitID); // SELECT SQL문 처리
                            Enumeration items = list.keys();
                            while (items.hasMoreElements()) {
                                String sqlId = (String) items.nextElement();
                                
                                if (originalSqlIds.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                                    continue;
                                
                                MetaColumnSet mcs = (MetaColumnSet) list.get(sqlId);
                                String sql = mcs.getDataSource();
                                sql = replaceBlobs(printContext.viewer, sql);

                                printContext.viewer.cacheOne.put(sqlId, getDatum(printContext.viewer, info, mcs, sql));
                            }

                            // INSERT SQL문 처리
                            Hashtable metaUpdateList = printContext.getUpdateSets(unitID);
                            Enumeration enumUpdate = metaUpdateList.keys();
                            
                            while (enumUpdate.hasMoreElements()) {
                                String updateKey = (String) enumUpdate.nextElement(); 
                                MetaColumnSet metaUpdateColumnSet = (MetaColumnSet) metaUpdateList.get(updateKey);
                                String sql = metaUpdateColumnSet.getDataSource();
                                sql = replaceBlobs(printContext.viewer, sql);

                                printContext.viewer.cacheOne.put(updateKey, getDatum(printContext.viewer, info, metaUpdateColumnSet, sql));
                            }

                        }
                        loadFormSets(printContext, originalSqlIds);
                    }
                }
            }
        }
	}

    /** The rows of the form's column sets and profiles, from the data source text the viewer gave them. */
    private static void loadFormSets(PrintContext printContext, Vector originalSqlIds) {
        // A copy is taken so that adding the profiles does not change the context's column-set
        // table; a profile with the same id replaces the column set.
        Hashtable sets = new Hashtable(printContext.getColumnSets());
        sets.putAll(printContext.getDatasetProfiles());
        Enumeration items = sets.keys();
        while (items.hasMoreElements()) {
            String sqlId = (String) items.nextElement();
            if (originalSqlIds.indexOf(sqlId) == -1)
                continue;
            String sql = replaceBlobs(printContext.viewer, ((MetaColumnSet) sets.get(sqlId)).getDataSource());
            // This overload splits with the viewer's default row and column delimiters, with no
            // trimming or WHERE filtering.
            printContext.viewer.cacheOne.put(sqlId, getDatum(printContext.viewer, sql));
        }
    }

    
    /**
     * Prehandle SQL을 실제 접속을 통해 실행한 뒤 SELECT, INSERT SQL의 결과를 조회한다.
     * 
     * @param con
     *            DB 접속
     * @param printContext
     *            ubireport data context
     */
    public final static void executeUpdates(Connection con, PrintContext printContext, Vector orgSqlId) { 
        
        Hashtable dbinfos = printContext.getDatasetInfos();
        Enumeration enumeration;
        
        // The caches are recreated even when no unit has statements, so results of an earlier load
        // are dropped.
        printContext.viewer.cacheOne = new Hashtable();
        printContext.viewer.cacheTwo = new Hashtable();
        printContext.viewer.cacheThree = new Hashtable();
        
        String dbCharset = printContext.getCharset();

        enumeration = dbinfos.keys();

        while (enumeration.hasMoreElements()) {

            // Each unit is wrapped on its own, so a failing statement is logged and the loop goes
            // on with the next unit; the select and update results of the failed unit are then
            // missing from cacheOne.
            try {
                String unitID = "";

                unitID = (String) enumeration.nextElement();

                DatasetInfo info = (DatasetInfo) dbinfos.get(unitID);

                Hashtable list = printContext.getPrehandleSqls(unitID);

                Enumeration items;
                JDFStatement statement = null;
                String tmpdbid = "";
                String sql = "";
                ArgumentTable args = printContext.getArguments();

                // The unit's database charset is what is passed to runQueries as tmpdbid; the
                // context charset is passed next to it as dbCharset.
                tmpdbid = info.getDbCharset();

                items = list.keys();
                // Prehandle statements run before the selects of the same unit, so their effects
                // are visible to those selects on this connection.
                while (items.hasMoreElements()) {
                    String sqlId = (String) items.nextElement();
                    SqlSource sqlSource = (SqlSource) list.get(sqlId);
                    sql = sqlSource.getSql();
                    try {
                        if (sql != null && !sql.equals("")) {
                            SqlBuilder sqlBuilder = new SqlBuilder();
                            sqlBuilder.parse(sql, args);
                            statement = new JDFStatement(con, sqlBuilder.getSql());
                            if (sqlBuilder.getParameterCount() > 0) {
                                Vector sqlParameter = sqlBuilder.getParameters();
                                for (int i = 0; i < sqlBuilder.getParameterCount(); i++) {
                                    // Each placeholder name from the parsed SQL is looked up in
                                    // the argument table, and the name and value found at that
                                    // index are turned by SqlBuilder into the object bound at
                                    // position i + 1.
                                    int argumentIndex = args.indexOf(sqlParameter.get(i).toString());
                                    statement.setObject(i + 1, sqlBuilder.getValue(args.getName(argumentIndex), args.getValue(argumentIndex)));
                                }
                            }
                            statement.execute();
                        }
                    } catch (Exception e2) {
                        // The rethrow hands the failure to the per-unit catch above, after the
                        // finally block has closed the statement.
                        throw e2;
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception e) {
                            }
                        }
                        statement = null;
                    }
                }

                // select sql execution
                Hashtable dbList = printContext.getSelectSets(unitID);
                // The same routine handles selects and updates; both store their result rows in
                // cacheOne under their own SQL id.
                runQueries(printContext, orgSqlId, con, tmpdbid, dbCharset, args, dbList);
                
                // insert sql execution
                Hashtable updateTable = printContext.getUpdateSets(unitID);
                runQueries(printContext, orgSqlId, con, tmpdbid, dbCharset, args, updateTable);
            } catch (Exception e) {
                DataLogger.log("DataConnector : " + e.getMessage());
            }
        }
    }
    
    /**
     * Runs each requested statement of sqlList, reads every row into strings and stores the rows
     * in cacheOne under the SQL id. A failure is rethrown after the result set and statement are
     * closed, so that statement's id is not stored. BLOB columns become BLOB_n keys into cacheTwo,
     * CLOBs are read whole, and SQL nulls become "".
     */
    private static void runQueries(PrintContext printContext, Vector orgSqlId, Connection con, String tmpdbid, String dbCharset, ArgumentTable args, Hashtable sqlList) throws Exception {
        
        String sql;
        
        JDFResultSet resultSet = null;
        JDFStatement statement = null;
                
        Enumeration enumKey = sqlList.keys();

        while (enumKey.hasMoreElements()) {
            String sqlId = (String) enumKey.nextElement();
            
            if (orgSqlId.indexOf(sqlId) == -1)    // sql id list에 없으면 skip)
                continue;

            MetaColumnSet metaColumnSet = (MetaColumnSet) sqlList.get(sqlId);

            String[][] datum = null;
            sql = metaColumnSet.getSql(); // Select SQL
            try {
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.parse(sql, args);

                statement = new JDFStatement(con, sqlBuilder.getSql(), tmpdbid, dbCharset);

                if (sqlBuilder.getParameterCount() > 0) {
                    Vector sqlParameter = sqlBuilder.getParameters();
                    // When the statement is callable, some positions may already be preset; n
                    // walks past them, so with positions 1 and 2 preset the first argument goes to
                    // position 3 and the next one to 4.
                    JDFCallableStatement callableStatement = statement.getJDFCallableStatement();
                    int n = 1;
                    for (int i = 0; i < sqlBuilder.getParameterCount(); i++) {
                        int argumentIndex = args.indexOf(sqlParameter.get(i).toString());
                        String key = args.getName(argumentIndex);
                        String value = args.getValue(argumentIndex);
                        if (callableStatement != null) {
                            // preset인 파라미터는 건너뛰고 다음 위치에 값을 설정한다.
                            while (callableStatement.checkPreSetObject(n)) {
                                n++;
                            }
                            statement.setObject(n++, sqlBuilder.getValue(key, value));
                        } else {
                            statement.setObject(i + 1, sqlBuilder.getValue(key, value));
                        }
                    }
                }

                resultSet = new JDFResultSet(statement, tmpdbid, dbCharset);
                ResultSetMetaData rsmd = resultSet.getMetaData();
                int cols = rsmd.getColumnCount();
                ArrayList list = new ArrayList();
                // k starts at the current cacheTwo size, so BLOB keys continue the numbering of
                // entries already in that table instead of restarting at 1.
                int k = printContext.viewer.cacheTwo.size();
                
                // A cancel stops reading, and the rows read so far are still stored.
                while (resultSet.next() && !printContext.cancelled) {
                    String[] row = new String[cols];

                    for (int i = 0; i < cols; i++) {
                        row[i] = null;
                        switch (rsmd.getColumnType(i + 1)) {
                        case java.sql.Types.BLOB:
                            // Blob data 처리
                            Blob blob = resultSet.getBlob(i + 1);
                            
                            InputStream binaryStream = null;
                            ByteArrayOutputStream byteStream = null;
                            byte buffer[] = null;
                            int nSize = 0;
                            if (blob != null) {
                                binaryStream = blob.getBinaryStream();
                                byteStream = new ByteArrayOutputStream();
                                buffer = new byte[10240];
                                
                                // The loop ends when read returns 0 or -1.
                                while (0 < (nSize = binaryStream.read(buffer))) {
                                    byteStream.write(buffer, 0, nSize);
                                }
                                
                                byteStream.close();
                                binaryStream.close();
                                k++;
                                row[i] = "BLOB_" + k;
                                // The bytes become a String through ISO-8859-1, one char per byte,
                                // and are then encoded with UrlCodec; getBlobImage decodes the
                                // text and takes its ISO-8859-1 bytes to get back the same bytes.
                                printContext.viewer.cacheTwo.put("BLOB_" + k, UrlCodec.encode(byteStream.toString("ISO-8859-1"), false));
                            }    
                            break;
                        case java.sql.Types.CLOB:
                            // Clob data 처리
                            Clob clob = resultSet.getClob(i + 1);
                            
                            Reader instream = null;
                            char[] buffer2 = null;
                            int nSize2 = 0;
                            StringBuffer clobBuffer = new StringBuffer();
                            
                            if(clob != null) {
                                instream = clob.getCharacterStream() ;
                                buffer2 = new char[10240];
                                
                                while ((nSize2 = instream.read(buffer2)) != -1) {
                                    clobBuffer.append(buffer2, 0, nSize2);
                                }
                                
                                instream.close();
                                
                                String cloBuffer = clobBuffer.toString();
                                
                                row[i] = cloBuffer;
                            }
                            
                            break;
                        default:
                            row[i] = resultSet.getString(i + 1);
                        }

                        // Null cells, including null BLOBs and CLOBs, become "", so readers never
                        // see null in these rows.
                        if (row[i] == null) {
                            row[i] = "";
                        }
                    }
                    list.add(row);
                }
                
                datum = new String[list.size()][];
                // If a cancel comes during the copy, the remaining slots of datum stay null.
                for (int i = 0; i < datum.length && !printContext.cancelled; i++) {
                    datum[i] = (String[]) list.get(i);
                }

            } catch (Exception e2) {
                throw e2;
            } finally {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                    }
                }
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (Exception e) {
                    }
                }
                
                // Resetting both to null keeps the finally block of the next id from closing
                // objects that belong to this one.
                statement = null;
                resultSet = null;
            }
            
            // 조회 결과를 memory에 기억하도록 한다.
            printContext.viewer.cacheOne.put(sqlId, datum);
        }
    }

	/**
	 * Builds the session part of a request. It starts and ends with '&', so it can follow a body
	 * whose trailing '&' was trimmed, or come before more parameters. Encoding types 0–2 deflate
	 * session and sessionId and types 3–4 use UrlCodec. Types 0, 3 and 5 then base64 only the
	 * session. For example, type 0 deflates and then base64s, while type 1 deflates only.
	 */
	public final static String buildSessionParams(UbiViewer ubiviewer, String session, String sessionId) {

		StringBuffer stringbuffer;
		stringbuffer = new StringBuffer();
		int fileType = ubiviewer.getEncodingType(ubiviewer.isDeflater, ubiviewer.isUnicode, ubiviewer.isBase64);

        if (fileType == 0 || fileType == 1 || fileType == 2) {
            session = PadUtil.deflate(session);
            sessionId = PadUtil.deflate(sessionId);
        } else if (fileType == 3 || fileType == 4) {
            session = UrlCodec.encode(session, true);
            sessionId = UrlCodec.encode(sessionId, true);
        }

        if (fileType == 0 || fileType == 3 || fileType == 5) {
            BASE64Encoder base64encoder = new BASE64Encoder();
            session = base64encoder.encode(session.getBytes());
		}

		stringbuffer.append("&session=");
		stringbuffer.append(URLEncoder.encode(session));
		stringbuffer.append("&sessionid=");
		stringbuffer.append(URLEncoder.encode(sessionId));
		stringbuffer.append("&");
		return stringbuffer.toString();
	}
    
	/**
	 * Builds one form-encoded piece for one statement that ends with '&'. qry, dburl and
	 * jrfFileName get the same deflate/UrlCodec/base64 steps as in buildSessionParams, by encoding
	 * type. Types up to 4 also UrlCodec-encode the plain fields before URL encoding; type 5 and
	 * above only URL-encode them.
	 */
	public final static String buildParams(UbiViewer ubiviewer, String dbid, String dbtype, String type,
                                              String sqlid, String dbCharset, String dataSource, String qry, String dburl) {

		StringBuffer stringbuffer = new StringBuffer();
		int fileType = ubiviewer.getEncodingType(ubiviewer.isDeflater, ubiviewer.isUnicode, ubiviewer.isBase64);
		String jrfFileName = ubiviewer.jrfFileName;

		if (fileType == 0 || fileType == 1 || fileType == 2) {
			qry = PadUtil.deflate(qry);
			dburl = PadUtil.deflate(dburl);
			jrfFileName = PadUtil.deflate(jrfFileName);
		} else if (fileType == 3 || fileType == 4) {
			qry = UrlCodec.encode(qry, true);
			dburl = UrlCodec.encode(dburl, true);
			jrfFileName = UrlCodec.encode(jrfFileName, true);
		}

		if (fileType == 0 || fileType == 3 || fileType == 5) {
			BASE64Encoder base64encoder = new BASE64Encoder();
			qry = base64encoder.encode(qry.getBytes());
			dburl = base64encoder.encode(dburl.getBytes());
			jrfFileName = base64encoder.encode(jrfFileName.getBytes());
		}

		stringbuffer.append("jrfFileName=");
		stringbuffer.append(URLEncoder.encode(jrfFileName));
		stringbuffer.append("&");

		// For type 5, the base64 step above has already run on qry, dburl and jrfFileName, and the
		// plain fields get URL encoding only.
		if (fileType <= 4) {
			stringbuffer.append("dbid=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(dbid, true)));
			stringbuffer.append("&");
			stringbuffer.append("dbtype=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(dbtype, true)));
			stringbuffer.append("&");
			stringbuffer.append("type=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(type, true)));
			stringbuffer.append("&");
			stringbuffer.append("sqlid=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(sqlid, true)));
			stringbuffer.append("&");
			stringbuffer.append("dbCharset=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(dbCharset, true)));
			stringbuffer.append("&");
			stringbuffer.append("dataSource=");
			stringbuffer.append(URLEncoder.encode(UrlCodec.encode(dataSource, true)));
			stringbuffer.append("&");
			stringbuffer.append("qry=");
			stringbuffer.append(URLEncoder.encode(qry));
			stringbuffer.append("&");
			stringbuffer.append("dburl=");
			stringbuffer.append(URLEncoder.encode(dburl));
			stringbuffer.append("&");

		} else {
			stringbuffer.append("dbid=");
			stringbuffer.append(URLEncoder.encode(dbid));
			stringbuffer.append("&");
			stringbuffer.append("dbtype=");
			stringbuffer.append(URLEncoder.encode(dbtype));
			stringbuffer.append("&");
			stringbuffer.append("type=");
			stringbuffer.append(URLEncoder.encode(type));
			stringbuffer.append("&");
			stringbuffer.append("sqlid=");
			stringbuffer.append(URLEncoder.encode(sqlid));
			stringbuffer.append("&");
			stringbuffer.append("dbCharset=");
			stringbuffer.append(URLEncoder.encode(dbCharset));
			stringbuffer.append("&");
			stringbuffer.append("dataSource=");
			stringbuffer.append(URLEncoder.encode(dataSource));
			stringbuffer.append("&");
			stringbuffer.append("qry=");
			stringbuffer.append(URLEncoder.encode(qry));
			stringbuffer.append("&");
			stringbuffer.append("dburl=");
			stringbuffer.append(URLEncoder.encode(dburl));
			stringbuffer.append("&");
		}

		// protocolType is appended without URL encoding; this value also decides in loadData and
		// querySql whether the reply is read as text or binary.
		stringbuffer.append("protocolType=");
		stringbuffer.append(ubiviewer.gatewayProtocolType);
		stringbuffer.append("&");
		// The viewer's arg string is sent as paramsInfo only when isSkipCheck is set.
		if (ubiviewer.isSkipCheck) {
			stringbuffer.append("paramsInfo=");
			stringbuffer.append(URLEncoder.encode(ubiviewer.arg));
			stringbuffer.append("&");
		}

		return stringbuffer.toString();
	}

	/**
	 * Posts params to servletURL2 and turns the zlib-compressed text reply into a map of SQL id to
	 * rows. Being synchronized and static, it and receiveBinary share the class lock, so only one
	 * gateway request from this class runs at a time. Empty params return an empty table without
	 * connecting, and any exception is printed, leaving the table that was assigned last.
	 */
	private synchronized static Hashtable receiveData(UbiViewer ubiviewer, String params) {
		Hashtable hashtable = new Hashtable();

		if (ubiviewer.isDebug) {
			System.out.println("[receiveData] START");
			System.out.println("servletURL2 : " + ubiviewer.servletURL2);
		}

		try {
		    if (params.equals("")) {
                return new Hashtable();
            }

		    // With a session, the encoded session fields are added to the body, and the next step
		    // sends the session id as the JSESSIONID cookie.
		    if (ubiviewer.session != null && !ubiviewer.session.equals("")) {
		        String postArgs = buildSessionParams(ubiviewer, ubiviewer.session, ubiviewer.sessionid);
		        params = params + postArgs;
            }

		    URLConnection urlconnection = ubiviewer.openConnection2(ubiviewer.servletURL2);

            if (ubiviewer.session != null && !"".equals(ubiviewer.session)) {
                // get attribute of origin session
                urlconnection.setRequestProperty("Cookie", "JSESSIONID=" + ubiviewer.sessionid);
            }

            urlconnection.setDoOutput(true);
            urlconnection.setDoInput(true);
            urlconnection.setUseCaches(false);

            DataOutputStream dataOutputStream = new DataOutputStream(urlconnection.getOutputStream());
            dataOutputStream.writeBytes(params);
            dataOutputStream.flush();
            dataOutputStream.close();

            InputStream inputStream = urlconnection.getInputStream();
            StringBuffer buff = new StringBuffer();
            // The reply is inflated and then decoded with the platform default charset, since no
            // charset is given to the InputStreamReader.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new InflaterInputStream(inputStream)));
            
            int i = 8192;
            int j = 0;
            char ac[];
            
            // The reader (and with it the connection's stream) is closed also when a read fails.
            try {
                while ((j = bufferedReader.read(ac = new char[i], 0, i)) != -1) {
                    buff.append(new String(ac, 0, j));
                }
            } finally {
                bufferedReader.close();
            }
            
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String receiveText = buff.toString().trim();
            // Blob sections are moved to cacheTwo before parsing, so the '#' tokenizing in
            // parseArgs never sees blob content.
            receiveText = replaceBlobs(ubiviewer, receiveText);

            if (ubiviewer.isDebug) {
                System.out.println("receive : " + receiveText);
            }

            ResponseParser responseParser = new ResponseParser(receiveText);

            // A server error is only printed; getData is still parsed and its result returned.
            if (responseParser.hasError()) {
                System.out.println(responseParser.getErrorCode() + " : " + responseParser.getErrorMessage());
            }

            receiveText = responseParser.getData();

            // parseArgs splits the '#'-separated key/value reply and turns each value into rows
            // with the default delimiters.
            hashtable = parseArgs(ubiviewer, receiveText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ubiviewer.isDebug) {
            System.out.println("[receiveData] END");
        }

        return hashtable;
    }

    /**
     * Same request as receiveData, but the inflated reply is kept as raw bytes and decoded by
     * parseBinary, which also stores images in cacheTwo.
     */
    private synchronized static Hashtable receiveBinary(UbiViewer ubiviewer, String params) {

        Hashtable hashtable = new Hashtable();

        try {
            if (params.equals("")) {
                return new Hashtable();
            }

            if (ubiviewer.session != null && !ubiviewer.session.equals(""))
                params = params + buildSessionParams(ubiviewer, ubiviewer.session, ubiviewer.sessionid);

            URLConnection urlconnection = ubiviewer.openConnection2(ubiviewer.servletURL2);
            if (ubiviewer.session != null && !"".equals(ubiviewer.session)) {
                // get attribute of origin session
                urlconnection.setRequestProperty("Cookie", "JSESSIONID=" + ubiviewer.sessionid);
            }

            urlconnection.setDoOutput(true);
            urlconnection.setDoInput(true);
            urlconnection.setUseCaches(false);

            DataOutputStream dataoutputstream = new DataOutputStream(urlconnection.getOutputStream());
            dataoutputstream.writeBytes(params);
            dataoutputstream.flush();
            dataoutputstream.close();

            StringBuffer buff = new StringBuffer();
            InputStream inputStream = urlconnection.getInputStream();
            InflaterInputStream inflaterStream = new InflaterInputStream(inputStream);
            int i = 8192;
            int j = 0;
            byte buffer[];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                while ((j = inflaterStream.read(buffer = new byte[i], 0, i)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, j);
                }
            } finally {
                inflaterStream.close();
            }
            
            byteArrayOutputStream.close();

            hashtable = parseBinary(ubiviewer, byteArrayOutputStream.toByteArray());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return hashtable;

    }
    
    /**
     * Replaces each non-empty <UBI^BLOB>…</UBI^BLOB> section with a new BLOB_n key and stores the
     * section text in cacheTwo under that key. For example, with two cacheTwo entries,
     * "a<UBI^BLOB>xx</UBI^BLOB>b" becomes "aBLOB_3b" and BLOB_3 maps to "xx". When isUTF8 is set,
     * the whole text is UrlCodec-decoded first.
     */
    private static String replaceBlobs(UbiViewer ubiviewer, String receiveText) {
        if (receiveText != null && ubiviewer.isUTF8) {
            receiveText = UrlCodec.decode(receiveText);
        }
        String beginTagStr = "<UBI^BLOB>";
        String endTagStr = "</UBI^BLOB>";

        if (receiveText.indexOf(beginTagStr) != -1) {

            int count = ubiviewer.cacheTwo.size();
            int last = 0;
            int j = 0;
            int k = 0;

            int blobBegin = beginTagStr.length();

            int blobEnd = endTagStr.length();

            StringBuffer buff = new StringBuffer();

            while ((j = receiveText.indexOf(beginTagStr, last)) != -1) {
                // A begin tag with no end tag stops the scan, and everything from the last copied
                // position on is kept unchanged.
                if ((k = receiveText.indexOf(endTagStr, j)) == -1) {
                    break;
                }

                buff.append(receiveText.substring(last, j));
                String blobSrc = receiveText.substring(j + blobBegin, k);
                // An empty section is removed with no key left in its place, and the counter does
                // not advance.
                if (blobSrc != null && !blobSrc.equals("")) {
                    count++;
                    ubiviewer.cacheTwo.put("BLOB_" + count, blobSrc);
                    buff.append("BLOB_" + count);
                }
                last = k + blobEnd;

            }
            buff.append(receiveText.substring(last));
            receiveText = buff.toString();
        }
        return receiveText;
    }
    
	// >>> 캐싱 처리
	public final static String[][] filterRows(PrintContext printContext, String dataset, Vector filter) {
	    String[][] result = null;
	    
        try {
            result = ((String[][])printContext.viewer.cacheOne.get(dataset)).clone();
            return new DataFilter(result, filter).getDatum();
        } catch (Exception e) {
        	return result;
        }
	}
	
	/**
	 * A cacheThree entry stored under the band id, as putOverride stores one, takes precedence
	 * over the cached rows of the SQL id; both paths go through the same DataFilter.
	 */
	public final static String[][] getRowsOrCached(String bandID, PrintContext printContext, String sqlTagId, Vector sortFilter) {
        String[][] cacheRows = null;
        
        if (printContext.viewer.cacheThree.containsKey(bandID)) {
            try {
                cacheRows = ((String[][])printContext.viewer.cacheThree.get(bandID)).clone();
                return new DataFilter(cacheRows, sortFilter).getDatum();
            } catch (Exception e) {
                return cacheRows;
            }
        } else {
            return DataFetcher.filterRows(printContext, sqlTagId, sortFilter);
        }
	}
    
    /**
     * Marker element that opens a group in the buildBindRows result; DA marks a data row.
     */
    private static final String BND = "BND";
    private static final String DA = "DA";
    
    /**
     * Turns a dataset into a flat Vector of row Vectors for band binding. The rows are sorted
     * ascending on the bind columns, and a new vector holding only BND is inserted whenever a bind
     * column value changes from the previous data row. Data rows are DA followed by every cell,
     * with null as "". An empty source returns an empty Vector, and an exception returns what has
     * been built so far.
     */
    public final static Vector buildBindRows (String bandID, PrintContext printContext, ColumnResolver columnResolver,
                                                     String sqlSource, Vector bindColumns) {
        Vector vecResult = new Vector();
        Vector vecRow = null;
        if (sqlSource == null || sqlSource.equals("")) {
            return vecResult;
        }

        Vector sortFilter = new Vector();
        Vector orgIndexs = new Vector();
        for (int i = 0; i < bindColumns.size(); i++) {
            // The index is both the sort key and, in the group comparison below, read as 1-based:
            // the row cell is index - 1, and element index of the previous DA vector, whose
            // element 0 is the marker.
            int index = columnResolver.getColumnIndex(printContext, (String) bindColumns.elementAt(i));
            orgIndexs.addElement(new Integer(index));
            String Column[] = new String[2];
            Column[0] = index + "";
            Column[1] = "ASC";
            sortFilter.addElement(Column);
        }
        String[][] rows = getRowsOrCached(bandID, printContext, sqlSource, sortFilter);

        try {
            // With bind columns, the result always opens with a BND group, even when there are no
            // rows.
            if (bindColumns.size() > 0) {
                vecRow = new Vector();
                vecRow.addElement(BND);
                vecResult.addElement(vecRow);
            }

            if (rows == null || rows.length < 1)
                return vecResult;

            int colCount = 0;
            Vector sPrevDatum = null;

            // Every row is read with the first row's column count, so a shorter row throws and
            // ends the loop with the rows built so far.
            colCount = rows[0].length;
            for (int i = 0; i < rows.length; i++) {
                if (vecResult.size() > 0) {
                    sPrevDatum = (Vector) vecResult.lastElement();
                    // A size of colCount + 1 means the last entry is a DA row; right after a BND
                    // marker, which has size 1, no comparison is made, so two markers are never
                    // added in a row.
                    if (sPrevDatum.size() == colCount + 1) {
                        for (int j = 0; j < bindColumns.size(); j++) {
                            String col1 = (String) bindColumns.elementAt(j);
                            // For example, with bind column index 2, row ["A","X"] against
                            // previous ["DA","A","Y"] compares "X" with "Y" and starts a new
                            // group. Objects.toString maps a null cell to "", matching how DA rows
                            // store nulls.
                            if (!Objects.toString(rows[i][columnResolver.getColumnIndex(printContext, col1) - 1], "").equals(sPrevDatum.elementAt(columnResolver.getColumnIndex(printContext, col1)))) {
                                vecRow = new Vector();
                                vecRow.addElement(BND);
                                vecResult.addElement(vecRow);
                                break;
                            }
                        }
                    }
                }

                vecRow = new Vector();
                vecRow.addElement(DA);
                for (int k = 0; k < colCount; k++) {
                    String strValue = null;

                    strValue = rows[i][k];
                    if (strValue == null)
                        strValue = "";

                    vecRow.addElement(strValue);
                }

                // A row with no columns gets no DA entry.
                if (colCount > 0) {
                    vecResult.addElement(vecRow);
                }
            }
        } catch (Exception e) {
            return vecResult;
        }
        return vecResult;
    }
    
    /**
     * Normalizes SQL text before it is bound and sent. Each line break gains a following space,
     * and block and line comments are removed. Tabs become spaces, and each '#' becomes two
     * backspace characters, because '#' separates keys and values in gateway replies and parseData
     * and parseArgs turn the backspace pair back into '#'. The added newline ends a trailing "--"
     * comment.
     */
    public final static String getSql(String sql) {
    	sql = sql + "\n";
        sql = SqlTextUtil.replace(sql, "\n", "\n ");
        sql = SqlTextUtil.removeBlocks(sql, "/*", "*/", "/*+");
        sql = SqlTextUtil.removeLines(sql, "--", "\n");
        sql = SqlTextUtil.replace(sql, "\t", " ");
        sql = SqlTextUtil.replace(sql, "#", "\b\b");
        return sql;
    }
    
    /**
     * Reads a file or resource with readSource and parses it with parseData; a failure is logged
     * and an empty table is returned.
     */
    public final static Hashtable readHashtable(UbiViewer ubiviewer, String filename, boolean deleteFlag) {
        Hashtable hashtable;
        hashtable = new Hashtable();

        try {
            hashtable = parseData(ubiviewer, readSource(ubiviewer, filename, deleteFlag));
        } catch (Exception exception) {
            DataLogger.log("DataConnector : " + exception.getMessage());
        }
        return hashtable;
    }
    
    public final static String readSource(UbiViewer ubiviewer, String filename, boolean deleteFlag) {
        String s;
        s = "";

        try {
            File file = null;
            InputStream inputstream = null;
            BufferedReader bufferedreader = null;
            int bufferSize = 8192;

            URL url;
            if (ubiviewer.isBundleMode()) {
                inputstream = ubiviewer.getClass().getResourceAsStream(filename);
            } else {
                if (filename.length() >= 7 && filename.substring(0, 7).equalsIgnoreCase("HTTP://")) {
                    url = new URL(filename);
                    inputstream = url.openStream();
                } else {
                    file = new File(filename);
                    // A missing file is only reported here; the FileInputStream that follows
                    // throws, and the outer catch returns "".
                    if (!file.exists()) {
                        System.out.println(filename + " File not found");
                    }
                    inputstream = new FileInputStream(file);
                }
            }

            bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            StringBuffer stringbuffer = new StringBuffer();
            int i = 0;
            char ac[];
            while ((i = bufferedreader.read(ac = new char[bufferSize], 0, bufferSize)) != -1) {
            	stringbuffer.append(ac, 0, i);
            }
            bufferedreader.close();

            if (deleteFlag) {
                try {
                    file.delete();
                } catch (Exception x) {
                }
            }

            s = stringbuffer.toString();
        } catch (Exception exception) {
            DataLogger.log("DataConnector : " + exception.getMessage());
        }
        return s;
    }
    
    /**
     * Parses text of the form key#"value"#key#"value" into a map. After each key, tokens are
     * gathered back together with '#' until the value is wrapped in double quotes, and then the
     * quotes are dropped. With tokens name, "a, b", x, "" the result is name→a#b and x→"". A
     * quoted value starting with LDfile or LRfile is replaced by the text of the file named after
     * the first seven characters.
     */
    public final static Hashtable parseData(UbiViewer ubiviewer, String source) {
        Hashtable hashtable = new Hashtable(); 
        if (source == null || source.equals("")) {
            return hashtable;
        }
        
        TextLines stringtokenizer = new TextLines(source, "#");
        int j = stringtokenizer.countTokens();
        String key = "";
        String value = "";     
        int i = 0;
        int k = 0;
        for (int l = 0; l < j; l++) {
            String value2 = stringtokenizer.nextElement().toString();
            if (l == 0) {
                i = 1;
            }
            if (i != 0) {
                // i holds the current role: 1 means the next token is a key and 0 means it belongs
                // to a value. Each flip switches between the two.
                i = i != 0 ? 0 : 1;
                key = value2;
                value = "";
                k = 0;
            } else {
                // Backspace pairs written by getSql are turned back into '#' inside each value
                // token.
                while (value2.indexOf("\b\b") != -1) {
                    value2 = value2.substring(0, value2.indexOf("\b\b")) + "#" + value2.substring(value2.indexOf("\b\b") + 2, value2.length());
                }
                if (k > 0) {
                    value += "#";
                }
                value += value2;
                k++;
                // length > 2 keeps a lone "\"\"" out of this branch; that case is handled by the
                // empty-value branch below.
                if (value.length() > 2 && value.substring(0, 1).equals("\"") && value.substring(value.length() - 1, value.length()).equals("\"")) {
                    i = i != 0 ? 0 : 1;
                    value = value.substring(1, value.length() - 1);  
                    if (value != null && value.length() > 6 
                                        && (value.substring(0, 6).equalsIgnoreCase("LDfile") || value.substring(0, 6).equalsIgnoreCase("LRfile"))) {
                        int idx1 = 0;
                        boolean flag = true;
                        if (value.substring(0, 6).equalsIgnoreCase("LDfile")) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // LDfile reads the file and deletes it, while LRfile only reads it.
                        value = readSource(ubiviewer, value.substring(7), flag);
                    }
                    hashtable.put(key, value);
                    
                } else if (value.equals("") || value.equals("\"\"")) {
                    i = i != 0 ? 0 : 1;
                    value = "";
                    hashtable.put(key, value);
                }
            }
        }

        return hashtable;
    }
    
    /**
     * Same key/quoted-value parsing as parseData, without the LDfile/LRfile file lookup. Each
     * value is split into rows by getDatum with the viewer's default delimiters, so the map holds
     * String[][] values as cacheOne expects.
     */
    public final static Hashtable parseArgs(UbiViewer ubiviewer, String source) {
        Hashtable hashtable = new Hashtable();
        
        TextLines stringtokenizer = new TextLines(source, "#");
        int j = stringtokenizer.countTokens();
        String key = "";
        String value = "";
        
        int i = 0;
        for (int l = 0; l < j; l++) {
            String value2 = stringtokenizer.nextElement().toString();
            if (l == 0) {
                i = 1;
            }
            if (i != 0) {
                i = i != 0 ? 0 : 1;
                key = value2;
                value = "";
            } else {
                while (value2.indexOf("\b\b") != -1) {
                    value2 = value2.substring(0, value2.indexOf("\b\b")) + "#"+ value2.substring(value2.indexOf("\b\b") + 2, value2.length());
                }
                
                if (value.length() > 0) {
                    value += "#";
                }
                value += value2;
                if (value.length() > 2 
                            && value.substring(0, 1).equals("\"") 
                            && value.substring(value.length() - 1, value.length()).equals("\"")) {
                    i = i != 0 ? 0 : 1;
                    value = value.substring(1, value.length() - 1);
                    hashtable.put(key, getDatum(ubiviewer, value));
                    
                } else if (value.equals("") || value.equals("\"\"")) {
                    i = i != 0 ? 0 : 1;
                    value = "";
                    hashtable.put(key, getDatum(ubiviewer, value));
                }
            }
        }

        return hashtable;
    }

    /**
     * Decodes the binary gateway reply, a series of records each led by one type byte. 'P' is
     * followed by a 4-byte big-endian length and a UTF-8 dataset key, and starts a new row list. 1
     * carries a length-prefixed UTF-8 row split on coldim. 0 stores the rows gathered so far under
     * the key. 2 carries image bytes. 'c' makes the rest a UTF-8 message and ends decoding. Any
     * other byte is skipped on its own.
     */
    public final static Hashtable parseBinary(UbiViewer ubiviewer, byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        Hashtable hashtable = new Hashtable();
        String key = "";
        int imageIdx = 0;
        Image tempImage = null;
        String extn = "";
        int size = bytes.length;
        int imgCount = 0;

        ArrayList aryList = new ArrayList();

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            int inputByte;
            byte[] buffer = null;
            String coldim = ubiviewer.coldim;

            while ((inputByte = byteArrayInputStream.read()) != -1) {
                if (inputByte == 'c') {
                    buffer = new byte[size - 1];
                    byteArrayInputStream.read(buffer);
                    String message = new String(buffer, "UTF-8");
                    break;
                } else if (inputByte == 'P') {
                    buffer = new byte[4];
                    byteArrayInputStream.read(buffer);
                    int columnSize = readBigEndianInt(buffer);

                    // A length of zero or one larger than the bytes left ends decoding; sets
                    // already stored are still returned.
                    if (columnSize > 0 && columnSize <= byteArrayInputStream.available()) {
                        buffer = new byte[columnSize];
                        byteArrayInputStream.read(buffer);
                        key = new String(buffer, "UTF-8");
                        aryList = new ArrayList();
                    } else {
                        break;
                    }
                } else if (inputByte == 0) {
                    String[][] sqlResults = null;
                    if (aryList.size() > 0) {
                        // The inner size comes from the first row, but each slot is replaced by
                        // the row array itself, so rows keep their own lengths.
                        sqlResults = new String[aryList.size()][((String[]) aryList.get(0)).length];
                        for (int i = 0; i < aryList.size(); i++) {
                            sqlResults[i] = (String[]) aryList.get(i);
                        }
                        // A set with no rows is not put into the table at all.
                        hashtable.put(key, sqlResults);
                    }
                } else if (inputByte == 1) { // ROW DATUM
                    buffer = new byte[4];
                    byteArrayInputStream.read(buffer);
                    int rowSize = readBigEndianInt(buffer);
                    if (rowSize > byteArrayInputStream.available()) {
                        break;
                    }
                    if (rowSize > 0) {
                        buffer = new byte[rowSize];
                        byteArrayInputStream.read(buffer);
                        String str = new String(buffer, "UTF-8");

                        TextLines tokens = new TextLines(str, coldim);
                        int numOfTokens = tokens.countTokens();
                        String sArray[] = new String[numOfTokens];
                        for (int i = 0; i < numOfTokens; i++) {
                            sArray[i] = tokens.nextElement().toString();
                            sArray[i] = Convert.replace(sArray[i], "\r\n", "\n");
                            sArray[i] = Convert.replace(sArray[i], "\r", "\n");
                        }
                        aryList.add(sArray);
                    }
                } else if (inputByte == 2) { // IMAGE DATUM
                    buffer = new byte[4];
                    byteArrayInputStream.read(buffer);
                    // Images are stored as BLOB_0, BLOB_1, … in the order they arrive. Empty or
                    // undecodable images still use up a number, so the numbering follows the
                    // position of the image in the reply.
                    int imageSize = readBigEndianInt(buffer);
                    if (imageSize > byteArrayInputStream.available()) {
                        break;
                    }
                    if (imageSize > 0) {
                        buffer = new byte[imageSize];
                        byteArrayInputStream.read(buffer);
                        tempImage = ImageDecoder.decode(buffer);
                        if (tempImage != null) {
                            ubiviewer.cacheTwo.put("BLOB_" + imgCount++, tempImage);
                        } else {
                            imgCount++;
                            continue;
                        }

                    } else {
                        imgCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashtable;
    }
    
    /**
     * Splits delimited text into rows. Non-UDS units use the viewer's delimiters. UDS units may
     * set their own delimiters, as names known to decodeSeparator, and trimming. When their SQL
     * has a WHERE clause, only rows whose WHERE columns equal the bound argument values are kept;
     * if no column of the set appears in that clause, null is returned.
     */
    public final static String[][] getDatum(UbiViewer ubiviewer, DatasetInfo info, MetaColumnSet metacolumnset, String sqlValue) {

        String[][] sqlResults = null;
        String delim_row = "";
        String delim_column = "";

        boolean trim = false;
        boolean useBlobTag = false;

        if (info.getType().equals("UDS")) {
            BaseDatasetInfo udsInfo = (BaseDatasetInfo) info;
            if (udsInfo.getTrim() != null) {
                trim = udsInfo.getTrim().equals("YES") ? true : false;
            }

            if (udsInfo.getRowDelimiter() != null) {
                delim_row = decodeSeparator(udsInfo.getRowDelimiter());
            } else {
                delim_row = ubiviewer.rowdim;
            }

            if (udsInfo.getColumnDelimiter() != null) {
                delim_column = decodeSeparator(udsInfo.getColumnDelimiter());
            } else {
                delim_column = ubiviewer.coldim;
            }
            useBlobTag = true;
        } else {
            delim_row = ubiviewer.rowdim;
            delim_column = ubiviewer.coldim;

        }

        Vector vec_cols = null;
        String cols[] = null;
        boolean blob[] = null;
        boolean checkBlobColSet[] = null;
        String blobWhereConditionColSet[] = null;

        if (useBlobTag) { // UDS 구현. - BLOB 사용 유무.

            String sql = metacolumnset.getSqlId();
            vec_cols = metacolumnset.getColumns();
            cols = new String[vec_cols.size()];
            blob = new boolean[vec_cols.size()];
            blobWhereConditionColSet = null;

            for (int iCol = 0; iCol < vec_cols.size(); iCol++) {
                ColumnInfo ci = (ColumnInfo) vec_cols.get(iCol);
                cols[iCol] = ci.getName();
                if (ci.getType().equals("BLOB")) {
                    blob[iCol] = true;
                } else {
                    blob[iCol] = false;
                }
            }

            // SQL의 WHERE 조건 확인
            boolean whereCondition = false;
            String whereColumns = "";
            // The search for "WHERE" is case-sensitive, so a lower-case where clause turns off the
            // row filter.
            int whereIdx = metacolumnset.getSql().indexOf("WHERE");
            if (whereIdx >= 0) {
                whereCondition = true;
                whereColumns = metacolumnset.getSql().substring(whereIdx + "WHERE".length()) + " ";
            }

            /**
             * BLOB Object 비교를 위한 where Condition Store.
             */
            int cntColumn = cols.length;
            int foundIdx = -1;
            blobWhereConditionColSet = new String[cntColumn];
            checkBlobColSet = new boolean[cntColumn];

            for (int i = 0; i < cntColumn; i++)
                checkBlobColSet[i] = false;

            if (whereCondition) {
                foundIdx = -1;
                String whereColumn = "";
                for (int iCol = 0; iCol < cols.length; iCol++) {
                    // For a column found as " COL " after WHERE, the argument name is the text
                    // from two characters after "= " up to one character before the next space,
                    // without its first character. For example, " ID = [pid] " gives "[pid" and
                    // then "pid", whose argument value every row must match.
                    foundIdx = whereColumns.indexOf(" " + cols[iCol] + " ");
                    if (foundIdx >= 0) {
                        whereIdx = whereColumns.indexOf("= ", foundIdx);
                        whereColumn = whereColumns.substring(whereIdx + 2, whereColumns.indexOf(" ", whereIdx + 2) - 1);
                        String whereTmp = null;
                        whereTmp = ubiviewer.currentForm.getArguments().getValue(whereColumn.substring(1));
                        checkBlobColSet[iCol] = true;
                        blobWhereConditionColSet[iCol] = whereTmp;
                    }
                }

                boolean isWhereCondition = false;

                for (int i = 0; i < checkBlobColSet.length; i++) {
                    if (checkBlobColSet[i]) {
                        isWhereCondition = true;
                        break;
                    }
                }

                if (!isWhereCondition)
                    return sqlResults;
            }
        }

        // Tokens are cut with the row delimiter first and each row with the column delimiter.
        TextLines stringtokenizer = new TextLines(sqlValue, delim_row);
        int k, t;
        k = stringtokenizer.countTokens();

        ArrayList list = new ArrayList();

        t = 0;
        boolean isPassBlob = false;

        for (int j = 0; j < k; j++) {
            isPassBlob = false;
            String sTmp = stringtokenizer.nextElement().toString();
            TextLines stringtokenizer1 = new TextLines(sTmp, delim_column);
            if (j == 0) {
                // The first row fixes the column count; each later row reads exactly that many
                // tokens.
                t = stringtokenizer1.countTokens();
            }

            String sArray[] = new String[t];
            for (int l = 0; l < t; l++) {

                sArray[l] = stringtokenizer1.nextElement().toString();
                if (sArray[l] != null) {
                    sArray[l] = Convert.replace(sArray[l], "\r\n", "\n");
                    sArray[l] = Convert.replace(sArray[l], "\r", "\n");
                }

                if (trim) {
                    sArray[l] = sArray[l].trim();
                }

                if (useBlobTag) {
                    // WHERE 조건의 값과 다른 row는 제외한다.
                    if (checkBlobColSet != null) {
                        // A row is dropped at its first WHERE column that differs from the
                        // argument value.
                        if (checkBlobColSet[l] && !sArray[l].equals(blobWhereConditionColSet[l])) {
                            isPassBlob = true;
                            break;
                        }
                    }

                }
            }

            if (!isPassBlob) {
                list.add(sArray);
            }
        }

        sqlResults = new String[list.size()][];
        for (int i = 0; i < sqlResults.length; i++) {
            sqlResults[i] = (String[]) list.get(i);
        }
        return sqlResults;

    }
    
    /**
     * Splits text with the viewer's default row and column delimiters, with no trimming or
     * filtering; each row keeps its own token count.
     */
    public final static String[][] getDatum(UbiViewer ubiviewer, String data) {

        String[][] sqlResults = null;
        TextLines stringtokenizer = null;
        int k, t;

        String delim_row = ubiviewer.rowdim;
        String delim_column = ubiviewer.coldim;

        stringtokenizer = new TextLines(data, delim_row);
        k = stringtokenizer.countTokens();

        ArrayList list = new ArrayList();

        for (int j = 0; j < k; j++) {
            String sTmp = stringtokenizer.nextElement().toString();
            TextLines stringtokenizer1 = new TextLines(sTmp, delim_column);
            t = stringtokenizer1.countTokens();

            String sArray[] = new String[t];
            for (int l = 0; l < t; l++) {
                sArray[l] = stringtokenizer1.nextElement().toString();
                sArray[l] = Convert.replace(sArray[l], "\r\n", "\n");
                sArray[l] = Convert.replace(sArray[l], "\r", "\n");
            }

            list.add(sArray);
        }

        sqlResults = new String[list.size()][];
        for (int i = 0; i < sqlResults.length; i++) {
            sqlResults[i] = (String[]) list.get(i);
        }
        return sqlResults;
    }

    /**
     * Selects the decoder for datasetMap data: "STREAM" is delimited text split with the SQL's
     * dataset settings, and "TOBEXML" is XML read by parseXmlRows. Any other type returns null.
     */
    public final static String[][] resolveRows(UbiViewer ubiviewer, String sqlName, String compressValue, String compressType) {
        String[][] sqlResults = null;

        if (compressType.equals("STREAM")) {
            MetaColumnSet metacolumnset = ubiviewer.currentForm.getMetaColumnSet(sqlName);
            DatasetInfo info = ubiviewer.currentForm.getDatasetInfo(metacolumnset.getDbid());
            String sqlValue = compressValue;
            sqlResults = getDatum(ubiviewer, info, metacolumnset, sqlValue);
        } else if (compressType.equals("TOBEXML")) {
            sqlResults = parseXmlRows(ubiviewer, sqlName, compressValue);
        }
        return sqlResults;
    }

    /**
     * Reads rows from dataset XML: a Dataset root or a Dataset child of the root, ConstColumn
     * constants under ColumnInfo, and Rows/Row/Col cells matched by id. The result has one column
     * per column of the metadata set, in that order. A constant fills its column in every row, and
     * a column with no matching Col stays null. Unparsable XML gives null.
     */
    public final static String[][] parseXmlRows(UbiViewer ubiviewer, String sqlName, String xmlData) {
        String[][] sqlResults = null;

        MetaColumnSet metacolumnset = ubiviewer.currentForm.getMetaColumnSet(sqlName);
        DatasetInfo info = ubiviewer.currentForm.getDatasetInfo(metacolumnset.getDbid());
        String sqlValue = xmlData;

        Document xmlDoc = parseXml(sqlValue);
        if (xmlDoc != null) {
            Element rootE = xmlDoc.getRootElement();
            if (rootE == null) {
                return null;
            }

            if (!"Dataset".equals(rootE.getName())) {
                rootE = rootE.getChild("Dataset");
            }

            if (rootE == null) {
                return null;
            }

            // Binding정보 가져오기
            List binds = rootE.getChild("ColumnInfo").getChildren("ConstColumn");

            // Column정보 가져오기
            Vector vec_cols = metacolumnset.getColumns();
            int colCount = vec_cols.size();

            String[] cols = new String[colCount];
            boolean[] blob = new boolean[colCount];

            for (int iCol = 0; iCol < vec_cols.size(); iCol++) {
                ColumnInfo ci = (ColumnInfo) vec_cols.get(iCol);
                cols[iCol] = ci.getName();
                if (ci.getType().equals("BLOB")) {
                    blob[iCol] = true;
                } else {
                    blob[iCol] = false;
                }
            }

            String[] bindsId = null;
            String[] bindsData = null;

            if (binds != null && binds.size() > 0) {
                bindsId = new String[binds.size()];
                bindsData = new String[binds.size()];
                Element bindE = null;

                for (int i = 0; i < binds.size(); i++) {
                    bindE = (Element) binds.get(i);
                    bindsId[i] = bindE.getAttributeValue("id");
                    bindsData[i] = bindE.getAttributeValue("value");
                }
            }

            // Without Row elements, null is returned.
            Element rowsE = rootE.getChild("Rows");
            List rows = rowsE.getChildren("Row");
            List cols2 = null;

            int rowCount = 0;
            if (rows != null && rows.size() > 0) {
                // 전체 컬럼에서 sql의 Where문 안의 column을 확인.
                boolean whereCondition = false;
                String whereColumns = "";

                int whereIdx = -1;

                // Unlike getDatum, the WHERE filter applies here only when the form has bind info
                // for this SQL name.
                if (ubiviewer.currentForm.getBindInfo(sqlName) != null) {
                    whereIdx = metacolumnset.getSql().indexOf("WHERE");
                    if (whereIdx >= 0) {
                        whereCondition = true;
                        whereColumns = metacolumnset.getSql().substring(whereIdx + "WHERE".length()) + " ";
                    }
                }

                String whereTmp = "";
                int foundIdx = -1;
                boolean checkBlobColSet[] = new boolean[colCount];
                for (int i = 0; i < colCount; i++)
                    checkBlobColSet[i] = false;

                String blobWhereConditionColSet[] = new String[colCount];
                if (whereCondition) { // Where절의 컬럼/값 확인.
                    foundIdx = -1;
                    String column_values = "";
                    for (int iCol = 0; iCol < cols.length; iCol++) {
                        foundIdx = whereColumns.indexOf(" " + cols[iCol] + " ");
                        if (foundIdx >= 0) {
                            whereIdx = whereColumns.indexOf("= ", foundIdx);
                            // The argument name is taken the same way as in getDatum: between "= "
                            // and the next space, less the last and first characters.
                            column_values = whereColumns.substring(whereIdx + 2, whereColumns.indexOf(" ", whereIdx + 2) - 1);
                            whereTmp = ubiviewer.currentForm.getArguments().getValue(column_values.substring(1));
                            checkBlobColSet[iCol] = true;
                            blobWhereConditionColSet[iCol] = whereTmp;
                        }
                    }
                    boolean isWhereCondition = false;
                    for (int i = 0; i < checkBlobColSet.length; i++) {
                        if (checkBlobColSet[i] == true) {
                            isWhereCondition = true;
                            break;
                        }
                    }

                    // foundIdx가 없으면 return sqlResults
                    if (!isWhereCondition) {
                        return sqlResults;
                    }
                }

                rowCount = rows.size();
                sqlResults = new String[rowCount][colCount];
                boolean checkConditoin = false;

                int foundCnt = 0;
                // Rows에서 데이터 분석.
                boolean[] rowNums = new boolean[rowCount];
                for (int i = 0; i < rowCount; i++) { // Row의 갯수만큼.

                    Element rowE = (Element) rows.get(i);
                    cols2 = rowE.getChildren("Col");
                    for (int j = 0; j < cols.length; j++) { // 해당 row에 corresponding되는 column 확인.

                        checkConditoin = false;
                        boolean bBinded = false;
                        if (bindsId != null) {
                            for (int k = 0; k < bindsId.length; k++) { // bind 정보에 있는지 우선 확인
                                // Constants take precedence over the row's own Col value for the
                                // same column.
                                if (cols[j].equals(bindsId[k])) {
                                    sqlResults[i][j] = bindsData[k];
                                    bBinded = true;
                                    break;
                                }
                            }
                        }

                        if (!bBinded) {// 실제 데이터에 있음.
                            String value = null;
                            Element col = null;
                            for (int k = 0; k < cols2.size(); k++) {
                                col = (Element) cols2.get(k);
                                value = col.getAttributeValue("id");
                                if (cols[j].equals(value)) {
                                    sqlResults[i][j] = col.getText();
                                    break;
                                }
                            }
                        }

                        // Where 조건의 값과 다른 row는 제외 대상으로 표시
                        if (checkBlobColSet[j] && !blobWhereConditionColSet[j].equals(sqlResults[i][j])) {
                            rowNums[i] = true;
                            foundCnt++;
                            checkConditoin = true;
                            break;
                        }
                    }

                    if (!checkConditoin) {
                        rowNums[i] = false;
                    }

                }

                // Marked rows are left out by copying the kept row arrays into a smaller array in
                // their original order.
                if (foundCnt > 0) // 제외 대상 row를 뺀 만큼 배열을 만들고 따로 복사
                {
                    String[][] newArray = new String[rowCount - foundCnt][colCount];
                    int array_pos = 0;

                    for (int i = 0; i < rowCount; i++) { // row 설정데이터만 복사
                        if (!rowNums[i]) {
                            newArray[array_pos++] = sqlResults[i];
                        }
                    }

                    return newArray; // 처리된 배열을 return해준다.

                }

            }
        }

        return sqlResults;
    }
    
    /**
     * Parses XML with JDOM after text edits: the first DOCTYPE declaration up to its '>' is
     * removed, along with the first xmlns="…" attribute, so elements fall into no namespace and
     * getChild with a plain name finds them. For example, <Root xmlns="urn:x"> becomes <Root >.
     * External entities are turned off, and any failure is printed and gives null.
     */
    public final static Document parseXml(String source) {
        Document doc = null;
        String sTmep = "";
        try {
            String source2 = source;
            int e, b;
            if ((b = source2.indexOf("<!DOCTYPE")) >= 0) {
                source2 = source2.substring(0, source2.indexOf("<!DOCTYPE"))
                        + source2.substring(source2.indexOf(">", source2.indexOf("<!DOCTYPE")) + 1, source2.length());
            }
            if ((b = source2.indexOf("xmlns=")) >= 0) // 네임스페이스가 없는 xml로 파싱
            {
                StringBuffer buff = new StringBuffer();
                e = 0;
                buff.append(source2.substring(0, b));
                buff.append(source2.substring(source2.indexOf("\"", source2.indexOf("\"", b + 1) + 1) + 1));
                source2 = buff.toString();
            }

            BufferedReader br = new BufferedReader(new StringReader(source2));
            SAXBuilder builder = new SAXBuilder(false);
            // 외부 entity는 읽지 않는다.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(br);

        } catch (StringIndexOutOfBoundsException strexc) {
            System.out.println(" XMLManager.readDocument : " + strexc.toString());
        } catch (Exception exc) {
            System.out.println(" XMLManager.readDocument : " + exc.toString());
        }
        return doc;

    }
    
    /**
     * DataSet의 첫 row에서 alias에 해당하는 컬럼값을 읽어 반환합니다.
     * 
     * @param printContext
     * @param dataset
     * @param aliasColumn
     *            데이터셋에 설정된 Column Alias 이름
     * @return aliasColumn의 매핑된 컬럼값
     */
    public final static Object getParamValue(PrintContext printContext, String dataset, String aliasColumn) {
        Object result = null;
        int posRow = 0;
        int posCol = 0;
        MetaColumnSet metaColumnSet = printContext.getMetaColumnSet(dataset);
        if (metaColumnSet != null) {
            // Only the text after the first ']' is used as the column name, so "[ds]NAME" looks up
            // "NAME".
            String alias = aliasColumn.substring(aliasColumn.indexOf("]") + 1);
            String[][] processedRows = filterRows(printContext, dataset, null);

            // No rows gives "", while an unknown column or dataset gives null.
            if (processedRows == null || processedRows.length < 1)
                return "";

            posCol = metaColumnSet.getColumnIndex(alias);

            if (posCol >= 0) {
                result = processedRows[posRow][posCol];
            }
        }
        return result;
    }
    
    /**
     * Maps the names ENTER, TAB, SPACE, COLON, SEMICOLON and COMMA, in any case, to their
     * characters; any other text is used as the delimiter itself.
     */
    public final static String decodeSeparator(String source) {
        String delim = "";
        if (source.toUpperCase().equals("ENTER")) {
            delim = "\n";
        } else if (source.toUpperCase().equals("TAB")) {
            delim = "\t";
        } else if (source.toUpperCase().equals("SPACE")) {
            delim = " ";
        } else if (source.toUpperCase().equals("COLON")) {
            delim = ":";
        } else if (source.toUpperCase().equals("SEMICOLON")) {
            delim = ";";
        } else if (source.toUpperCase().equals("COMMA")) {
            delim = ",";
        } else {
            delim = source;
        }
        return delim;

    }

    /**
     * Posts arg1 and arg2 to MetaservletURL and returns the data part of the text reply. Both are
     * UrlCodec-encoded and then URL-encoded, after any session fields, so a body reads
     * "&session=…&sessionid=…&arg1=…&arg2=…". An empty arg1 returns "" without a request. A
     * failure returns the last value assigned: "", or the raw text when parsing the reply fails.
     */
    public final static String postRequest(UbiViewer ubiviewer, PrintContext printContext, String arg1, String arg2) {

        String result = "";
        String sendString = "";
        try {
            if (arg1.equals("")) {
                return result;
            }

            sendString = "";

            if (ubiviewer.session != null && !"".equals(ubiviewer.session)) {
                String attSessionStr = buildSessionParams(ubiviewer, ubiviewer.session, ubiviewer.sessionid);
                sendString = sendString + attSessionStr;
            }

            arg1 = UrlCodec.encode(arg1, true);
            arg2 = UrlCodec.encode(arg2, true);

            arg1 = java.net.URLEncoder.encode(arg1);
            arg2 = java.net.URLEncoder.encode(arg2);

            String tmpStr = "arg1=" + arg1 + "&" + "arg2=" + arg2;
            sendString = sendString + tmpStr;

            String url = ubiviewer.MetaservletURL;

            URLConnection urlconnection = ubiviewer.openConnection2(url);
            if (ubiviewer.session != null && !"".equals(ubiviewer.session)) {
                // get attribute of origin session
                urlconnection.setRequestProperty("Cookie", "JSESSIONID=" + ubiviewer.sessionid);
            }

            urlconnection.setDoOutput(true);
            urlconnection.setDoInput(true);
            urlconnection.setUseCaches(false);

            DataOutputStream dataoutputstream = new DataOutputStream(urlconnection.getOutputStream());
            dataoutputstream.writeBytes(sendString);
            dataoutputstream.flush();
            dataoutputstream.close();

            InputStream inputStream = urlconnection.getInputStream();
            StringBuffer buff = new StringBuffer();
            // As in receiveData, the reply is zlib-inflated and decoded with the default charset
            // before the blob sections are moved to cacheTwo.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new InflaterInputStream(inputStream)));
            int i = 8192;
            int j = 0;
            char buffer[];
            try {
                while ((j = bufferedReader.read(buffer = new char[i], 0, i)) != -1) {
                    buff.append(new String(buffer, 0, j));
                }
            } finally {
                bufferedReader.close();
            }

            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String receiveText = buff.toString().trim();
            receiveText = replaceBlobs(ubiviewer, receiveText);

            result = receiveText;

            ResponseParser responseParser = new ResponseParser(receiveText);

            if (responseParser.hasError()) {
                System.out.println(responseParser.getErrorCode() + " : " + responseParser.getErrorMessage());
            }

            result = responseParser.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Returns the Image under a BLOB key in cacheTwo, decoding text entries on first use. Text
     * entries are UrlCodec-decoded and turned into bytes through ISO-8859-1, reversing the
     * encoding done in runQueries. A decoded image replaces the text in cacheTwo, so later calls
     * return it directly. A missing key, an undecodable image or an exception gives null.
     */
    public final static Image getBlobImage(UbiViewer ubiviewer, String keyValue) {
        if (keyValue == null || keyValue.equals("")) {
            return null;
        }
        Image image = null;
        
        try {
            Object blobObj = ubiviewer.cacheTwo.get(keyValue);            
            if (blobObj == null) {
                return null;
            }
            if (blobObj instanceof Image) {
                return (Image)blobObj;
            } else {
                String imageValue = UrlCodec.decode(blobObj.toString());
                byte[] bytes = null;
                bytes = imageValue.getBytes("ISO-8859-1");
                image = ImageDecoder.decode(bytes);  

                if (image != null) {
                    ubiviewer.cacheTwo.put(keyValue, image);
                    return image;
                } else {    
                    return null;
                }  
            }       
        } catch (Exception ex) {
            System.out.println("DataConnector getBlobImage : " + ex.toString());
            return image;
        }
    }
    
    /**
     * Runs a single SQL text through the gateway under the fixed id "sqlscript" and returns its
     * rows, or null when the reply has none. If the dataset info cannot be read, the context
     * charset and the dataset name itself are used as charset and data source.
     */
    public final static String[][] querySql(PrintContext printContext, final String dataset, final String sql) {
        DatasetInfo info = null;
        String connectorId = printContext.getCharset();
        String dataSource = dataset;
        try {
            info = (DatasetInfo) printContext.getDatasetInfos().get(dataset);
            connectorId = info.getDbCharset();
            dataSource = info.getDataSource();
        } catch (Exception ex) {
        }
        String tmpSQL = DataFetcher.getSql(sql);
        String data = DataFetcher.buildParams(printContext.viewer, dataset, "DB", "sql", "sqlscript", connectorId, dataSource, tmpSQL, "");
        // The protocol type chooses text or binary decoding, as in loadData, and each call is a
        // separate request not stored in cacheOne.
        Hashtable dbinfos = printContext.viewer.gatewayProtocolType.equals("2") ? receiveBinary(printContext.viewer, data) : receiveData(printContext.viewer, data);
        String results[][] = (String[][]) dbinfos.get("sqlscript");
        return results;
    }
    
    /**
     * getRowsOrCached looks overrides up by band id, so the key given here has to be that band id
     * for the rows to be found there.
     */
    public final static void putOverride(PrintContext printContext, String sqlId, String[][] dbOverride) {
        printContext.viewer.cacheThree.put(sqlId, dbOverride);
    }

    // 캐시 데이터의 복사본을 만든다.
    public final static String[][] cloneRows(PrintContext printContext, String sqlName) {
        String results[][] = null;
        String[][] resultsCache = null;
        
        try {
            if (printContext.viewer.cacheOne.get(sqlName) != null) {
                resultsCache = ((String[][]) printContext.viewer.cacheOne.get(sqlName)).clone();
                results = new String[resultsCache.length][];

                for (int i = 0; i < resultsCache.length; i++) {
                    results[i] = new String[resultsCache[i].length];
                    for (int j = 0; j < resultsCache[i].length; j++) {
                        results[i][j] = resultsCache[i][j];
                    }
                }

            }
        } catch (Exception e) {
        }

        return results;
    }
    
	/**
	 * Reads the first four bytes of b as a big-endian int; for example 00 00 01 02 gives 258. An
	 * array shorter than four bytes makes getInt throw BufferUnderflowException.
	 */
	static public int readBigEndianInt(byte[] b) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.BIG_ENDIAN);
		return bb.getInt();
	}
}
