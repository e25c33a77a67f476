/*
 * Backs an editable isVPMVisible column for relationships in a structure browser.
 * updateIsVPMVisible writes the edited value to the isVPMVisible attribute of the relationship
 * named by relId in paramMap. getIsVPMVisible reads that attribute for each row's connection id,
 * one string per row.
 */
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class VPLMIntegUpdateIsVPMVisible_mxJPO
{
    public static Boolean updateIsVPMVisible(Context ctx, String[] args) throws MatrixException
    {
        Map programMap;
        try 
        { 
            programMap = (Map)JPO.unpackArgs(args); 
        }
        catch (Exception e) 
        { 
            throw new MatrixException(e); 
        }
        
        Map paramMap = (Map)programMap.get("paramMap");
        String sRelId    = (String)paramMap.get("relId");
        // Neither value is checked; a failure in setAttributeValue propagates, and otherwise
        // Boolean.TRUE is returned.
        String sNewValue = (String)paramMap.get("New Value");
        
        DomainRelationship dRel = new DomainRelationship(sRelId);
        dRel.setAttributeValue(ctx, "isVPMVisible", sNewValue);
        
        return Boolean.TRUE;
    }
    
    // Method to extract the isVPMVisible attribute value to be displayed on a structure browser
    public static StringList getIsVPMVisible(Context ctx, String[] args) throws MatrixException
    {
        Map programMap;
        try 
        { 
            programMap = (Map)JPO.unpackArgs(args); 
        }
        catch (Exception e) 
        { 
            throw new MatrixException(e); 
        }
        MapList objectList = (MapList)programMap.get("objectList");
        
        StringList slList = new StringList();
        
        for (Iterator iter = objectList.iterator(); iter.hasNext();)
        {
        	Map tmpMap = (Map)iter.next();
        	String sAnswer ="";
            // A row with no connection id, or whose read fails, gets an empty string, so the
            // returned list stays aligned with objectList row by row.
            String sRelId = (String) tmpMap.get("id[connection]");
            if(sRelId != null && sRelId.length() >0)
            {	
            	try {
            		DomainRelationship dRel = new DomainRelationship(sRelId);
            		sAnswer = dRel.getAttributeValue(ctx, "isVPMVisible");
            	} catch(Exception e) {
            		sAnswer ="";
            	}
            }
            slList.addElement(sAnswer);
        }
        
        return slList;
    } 
}
