/*
 * Fills a caller-supplied map with match-to-replacement pairs read from a database over JDBC,
 * using settings from a config map. DRIVER, URL, MATCH and REPLACE are required; USERNAME,
 * PASSWORD, TABLE and SQL are optional. Every failure, including a missing required setting, is
 * reported as a level-3 TemplateException carrying the dbConnectionError key.
 */
package com.pelrivan.goxmltransform.engine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JdbcReplace {
    
    
    public void getReplaceData(Map config, Map data) throws TemplateException {
        String driver = (String)config.get("DRIVER");
        if(driver==null){
            throw new TemplateException( 3, "transform.msg.dbConnectionError", "missing driver");
        } 
        String url = (String)config.get("URL");
        if(url==null){
            throw new TemplateException( 3, "transform.msg.dbConnectionError", "missing url");
        }
        String matchCol = (String)config.get("MATCH");
        if(matchCol==null){
            throw new TemplateException( 3, "transform.msg.dbConnectionError", "missing matchCol");
        }
        String replaceCol = (String)config.get("REPLACE");
        if(replaceCol==null){
            throw new TemplateException( 3, "transform.msg.dbConnectionError", "missing replaceCol");
        }
        String username = (String)config.get("USERNAME");
        String password = (String)config.get("PASSWORD");
        String tableName = (String)config.get("TABLE");
        String sql = (String)config.get("SQL");
        
        try{
            Class.forName(driver);
            Connection conn = DriverManager.getConnection(url,username, password);
            Statement stmt = conn.createStatement();
            String sqlStr = null;
            // A non-empty SQL setting wins; otherwise the query is built from the settings, so
            // MATCH "code", REPLACE "label" and TABLE "codes" give "select code, label from
            // codes".
            if(sql!=null && sql.length()>0){
                sqlStr = sql;
            }else{
                sqlStr = "select "+matchCol+", "+replaceCol+" from "+tableName;
            }
            ResultSet rset = stmt.executeQuery(sqlStr);
            while(rset.next()){
                // Columns are read by the MATCH and REPLACE names, so a custom SQL query must
                // return columns with those names.
                String m = rset.getString(matchCol);
                String r = rset.getString(replaceCol);
                // Rows with a null in either column are skipped, both values are trimmed, and a
                // repeated match value keeps the last row read.
                if(m!=null && r!=null){
                    data.put(m.trim(), r.trim());
                }
                
            }
            
            stmt.close();
            conn.close();

        }catch(Exception e){
            throw new TemplateException( 3, "transform.msg.dbConnectionError", e.getMessage());
        }
    }
    
    public static void main(String args[]) {
        try{
            
            JdbcReplace j = new JdbcReplace();
            Map data = new HashMap();
            j.getReplaceData(new HashMap(),data);
            Set keys =data.keySet();
            
            Iterator it = keys.iterator();
            while(it.hasNext()){
                String m = (String)it.next();
                String r = (String) data.get(m);
                System.out.println("replace "+m+" with "+r);
            }
        }catch( Exception e ){
                e.printStackTrace();
        }    
    
    
    }
	
}
