import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Map;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegFieldValues_mxJPO
{
  /**
   * Returns the VPLM controlled attribute value of the VPLM object mapped to the requested object.
   * @param context the Matrix Context
   * @param args the arguments passed from the table/form.
   * @return the attribute value, or an empty string if there is none
   * @throws MatrixException if the operation fails
   */
  public static String getAttrVPMControlledValue(Context context, String[] args)
    throws MatrixException
  {
    Map programMap;
    try {
      programMap = (Map) JPO.unpackArgs(args);
    } catch (Exception e) {
      throw new MatrixException(e);
    }
    
    Map requestMap = (Map) programMap.get("requestMap");
    String objectId = (String) requestMap.get("objectId");

    BusinessObject bo = new BusinessObject(objectId);
    // Returns the empty string when no mapped VPLM object exists or the attribute is absent.
    String strPLMIsVPLMControlled = "";
    bo = MatrixUtil.getMappedVPLMObjectBO(context, bo);
    if (bo != null) {
      bo.open(context);
      Attribute attrVPMControlled = bo.getAttributeValues(context, IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED);
      // The attribute value was already fetched, so closing before reading it is fine.
      bo.close(context);
      if (null != attrVPMControlled) {
        strPLMIsVPLMControlled = attrVPMControlled.getValue();
      }
    }
    return strPLMIsVPLMControlled;
  }
}
