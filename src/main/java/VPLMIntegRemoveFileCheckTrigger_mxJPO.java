/*
 * Blocks the removal of a file, or the disconnection of an image, when it matches an object's VPLM
 * Image value. On a Disconnect of an Image Holder relationship from the To side, the holder's
 * Primary Image, with its extension cut off, is searched for in the image object's VPLM Image
 * value, and a match throws. Next, every Image Holder relationship leaving the object is scanned.
 * If the removed file's path contains the target's non-empty VPLM Image value, a localized error
 * is thrown. Replication sessions skip every check, and 0 is returned when nothing matches.
 */
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.StringTokenizer;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * VPLMRemoveFileCheckTrigger
 * 
 * Blocks the removal of files and images of an object that are under VPLM control.
 */

public class VPLMIntegRemoveFileCheckTrigger_mxJPO
{
    /**
     * Entry point of the JPO
     * @param context the eMatrix <code>Context</code> object
     * @param args args[0] - object id, args[1] - file name with path, args[2] - format
     */
    public int mxMain(Context context, String[] args) throws MatrixException
    {
        VPLMIntegTraceUtil.trace(context, "Inside  VPLMRemoveFileCheckTrigger");
        // do nothing in replication mode
        if (VPMUtil.isApplicationVPLMSYNC(context))
        {
            return 0;
        }

        // Arguments are validated only after the replication check, so replication mode accepts
        // any args.
        if (args == null || args.length<3)
        {
          throw (new IllegalArgumentException());
        }

        String filenameWithPath = args[1];
        String format = args[2];
        String VPLMImage ="";

        VPLMIntegTraceUtil.trace(context, "filenameWithPath: " + filenameWithPath);
        VPLMIntegTraceUtil.trace(context, "format: " + format);

        String[] argsMessage = new String[2];

        String connectInfo= "";
        String strMessage= "";

        // The event, connection side, object and relationship type come from the MQL environment,
        // not from args.
        String event = MqlUtil.mqlCommand(context, "get env EVENT;");
        if(event.equalsIgnoreCase("Disconnect"))
        {
            connectInfo = MqlUtil.mqlCommand(context, "get env CONNECTION;");
            String objectId = MqlUtil.mqlCommand(context, "get env OBJECTID;");

            String relName = MqlUtil.mqlCommand(context, "get env RELTYPE;");
            if(relName.equalsIgnoreCase("Image Holder") && connectInfo.equalsIgnoreCase("To"))
            {
                // The image object is the to end of the Image Holder relationship of the
                // environment's object, and the holder is its from end.
                String printObjectId = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", new String[] {objectId, "relationship[Image Holder].to.id"});

                BusinessObject busObject = new BusinessObject(printObjectId);
                StringList select =new StringList();
                select.addElement("VPLM Image");
                AttributeList list = busObject.getAttributeValues(context, select,true);
                // The primary-image check runs only when the image object returns a VPLM Image
                // attribute.
                if(!(list == null) && (!(list.isEmpty()))){

                    printObjectId = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", new String[] {objectId, "relationship[Image Holder].from.id"});
                    BusinessObject busObjHol = new BusinessObject(printObjectId);
                    VPLMIntegTraceUtil.trace(context, "imageHolderId" + printObjectId);
                    String primImage = (busObjHol.getAttributeValues(context, "Primary Image")).getValue();
                    // Only the part before the first '.' is kept. For example, "img.jpg" becomes
                    // "img", so the comparison ignores the extension. An empty Primary Image stays
                    // empty and blocks nothing.
                    StringTokenizer st = new StringTokenizer(primImage,".");
                    primImage = st.hasMoreTokens() ? st.nextToken() : "";

                    VPLMIntegTraceUtil.trace(context, "primaryImage" + primImage);
                    AttributeList listTest = busObject.getAttributeValues(context, select,true);
                    String vplmImage = ((Attribute) listTest.firstElement()).getValue();
                    // indexOf is a substring test. A primary image "img" matches a VPLM Image of
                    // "img.jpg" and also one of "myimg.png". An empty primImage would match every
                    // value at index 0, so the guard below excludes it.
                    int primIndex =  vplmImage.indexOf(primImage);
                    if (-1 != primIndex && !primImage.isEmpty()){
                        // Throwing here blocks the disconnect with a fixed English message, not a
                        // localized one.
                        throw new MatrixException("Object under VPLM control");
                    }
                }
            }
        }

        // This second check runs for every event, including a Disconnect that passed the first
        // check.
        BusinessObject busObj = new BusinessObject(args[0]);
        busObj.open(context);


        // Only relationships where this object is the from end are scanned.
        RelationshipList relList = busObj.getFromRelationship(context);

        int size = relList.size();
        String relName = null;
        Relationship rel = null;
        for(int cnt=0; cnt < size; cnt++)
        {
            rel = (Relationship)relList.get(cnt);
            relName = rel.getTypeName();

            if((relName != null) && (relName.equals("Image Holder")) )
            {
                BusinessObject toObj = rel.getTo();
                VPLMIntegTraceUtil.trace(context, "toObj: " + toObj);
                VPLMImage = null;
                AttributeList list = null;
                StringList select =new StringList();
                select.addElement("VPLM Image");

                list = toObj.getAttributeValues(context, select,true);
                if(!(list == null) && (!(list.isEmpty())))
                {
                    VPLMImage = ((Attribute) list.firstElement()).getValue();
                    VPLMIntegTraceUtil.trace(context, "VPLMImage : " + VPLMImage);

                    // busObj is updated and closed here, inside the loop, at the first Image
                    // Holder target that returns a VPLM Image attribute. Later iterations work
                    // only on relList and each relationship's target.
                    busObj.update(context);
                    busObj.close(context);

                    if(VPLMImage != null)
                    {
                        // argsMessage[0] holds the localized Disconnect event name and
                        // argsMessage[1] the image name. Together they fill the isVPLMControlled
                        // error message.
                        argsMessage[0] = SyncReporter.getMessage(context, "emxVPLMSynchro.Event.Disconnect", context.getLocale(), "emxVPLMSynchroStringResource");

                        argsMessage[1] = VPLMImage;

                        VPLMIntegTraceUtil.trace(context, "indexof:" + filenameWithPath.indexOf(VPLMImage));

                        // contains is a substring test on the whole path. A VPLM Image of "pic"
                        // blocks "/files/pic.jpg" and also "/files/epic.png". An empty value is
                        // skipped because every path contains "".
                        if(!(VPLMImage.equals("")) && (filenameWithPath.contains(VPLMImage)))
                        {
                            VPLMIntegTraceUtil.trace(context, "Not allowed to delete: ");
                            strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled", argsMessage);

                            throw new MatrixException(strMessage);
                        }
                    }
                }
            }
        }

        // 0 lets the removal go ahead when no Image Holder target matched.
        return 0;
    }
}
