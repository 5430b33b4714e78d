/*
 * Computes a synchronization status string for a semantic path between an owner and a target. It
 * runs a path query, walks the elements of each matching path, and compares each relevant
 * element's recorded proxy stamp with the current update stamp of the business object or
 * relationship it names. getSynchroStatus drives the whole computation and calls
 * isExistingRelationship only when an element id does not resolve to a business object.
 * Environment variables, read once when the class loads, turn on console tracing, drop the owner
 * and target criteria, or force results for testing.
 */
package com.lanvebex.enosstatus.baseservices;

import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * <b>
 * M1_ENOSTATUS_BASE_SERVICES Class
 * </b>
 * <br>
 *
 * Computes the synchronization status between an owner and a target of a semantic path.
 *
 */
public class ENOStatusBaseServices {

	private final Logger _log = Logger.getLogger("com.lanvebex.enosstatus.baseservices");
	private static final String _PATH_TYPE_AS_STRING_ = "SemanticRelation";
	private static final String VPLM = "vplm";
	private static final String PATH_ROLE = "attribute[RoleSemantics]";
	private static final String OWNER_ID = "owner.id";
	private static final String OWNER_TYPE = "owner.type";
	private static final String ELT_PID = "element.physicalid";
	private static final String ELT_LID = "element.logicalid";
	private static final String ATTR_PLM_EXTERNALID = "attribute[PLMEntity.PLM_ExternalID]";
	private static final String ATTR_PLM_C_STAMP = "attribute[PLMEntity.C_updatestamp]";
	private static final String TYPE = "type";
	private static final String PID = "physicalid";
	private static final String PROXY = "proxystamp";
	private static final String UPDATESTAMP = "updatestamp";
	private static final String PATH_ROLE_INDEX = "attribute[Role]";
	private static final String PATH_SEMANTICS_INDEX = "attribute[Semantics]";
	private static final String ELT_PATH_PLMID= "element.pathid";
	private static final String ELT_PROXY = "element.proxystamp";
	private static final String ELT_RELEVANT = "element.relevant";
	private static final String OWNER_PID = "owner.physicalid";
	/**
	 * True whenever ADL_ODT_IN is set, whatever its value; it only gates the System.out trace
	 * blocks and never changes the computed status.
	 */
	static final boolean odt_mod = (System.getenv("ADL_ODT_IN") != null) ;
	/**
	 * When set, the target ENDS_WITH criterion and the owner clause are left out of the query,
	 * every returned path passes the owner and semantics check, and at most 15 paths are read
	 * instead of 100.
	 */
	static final boolean no_criterion = (System.getenv("ODT_RIPE_SYNCHRO_STATUS_NO_CRITERION_MODE") != null) ;
	/**
	 * Applied after all computation and after the iterator is closed, so the real result is still
	 * computed and traced but then replaced by notuptodate.
	 */
	static final boolean odt_not_up_todate = (System.getenv("ODT_RIPE_SYNCHRO_STATUS_FORCE_NOT_UPTODATE_MODE") != null) ;
	/**
	 * Keys off the running path count (8, 9 and 10) to force the stamp-marker branches below, so
	 * they run even without matching data.
	 */
	static final boolean odt_force_coverage = (System.getenv("ODT_RIPE_SYNCHRO_STATUS_FORCE_COVERAGE_MODE") != null) ;
	/**
	 * These four strings are the only values getSynchroStatus returns; "notfound" is assigned as a
	 * literal at the start rather than through NOT_FOUND.
	 */
	static final String UPTODATE = "uptodate";
	static final String NOT_UPTODATE = "notuptodate";
	static final String NOT_FOUND = "notfound";
	static final String NOT_KNOWN = "unknown";
	/**
	 * Each marker is a 17-character run; only a proxy stamp containing the full run takes the
	 * C_updatestamp comparison, and a shorter run of A or F is compared as an ordinary stamp.
	 */
	static final String theAAAAAAA = "AAAAAAAAAAAAAAAAA";
	static final String theFFFFFFF = "FFFFFFFFFFFFFFFFF";

	// ======== Main Method =================

	/**
	 * Computes the Synchro Status
	 * input iOwnerPID          : Authoring Document PID
	 * input ownerRole          : path role on the source side
	 * input semantics          : Authoring Document Semantics
	 * input iTargetPID         : Part PID
	 * output returned status : "notfound" | "notuptodate" | "uptodate" | "unknown"
	 *
	 * throws Exception
	 *
	 * */
	public static String getSynchroStatus (Context iContext, String iOwnerPID, String  ownerRole, String semantics, String iTargetPID) throws Exception {

		// Stays "notfound" when the iterator is null, when no path passes the owner and semantics
		// check, or when no relevant element resolves to a business object or relationship.
		String returnedSynchronizationStatus ="notfound" ;

		// Create a query
		PathQuery query = new PathQuery();

		// Set the search conditions
		query.setPathType(_PATH_TYPE_AS_STRING_);
		query.setVaultPattern(VPLM);

		StringList listEndPID = new StringList(1);
		listEndPID.addElement(iTargetPID);
		// ENDS_WITH keeps only paths that end at the target PID.
		if (! no_criterion) { query.setCriterion(PathQuery.ENDS_WITH, listEndPID);}

		StringBuffer whereClause = new StringBuffer();
		// The values are concatenated unquoted; for ownerRole R and iOwnerPID P the expression is
		// "attribute[Role] == R AND owner.physicalid==P".
		whereClause.append (PATH_ROLE_INDEX +" == "+ ownerRole);
		if (! no_criterion) {
			whereClause.append (" AND ");
			whereClause.append (OWNER_PID +"=="+ iOwnerPID );
		}
		query.setWhereExpression(whereClause.toString());

		// Set the object selects and relationship based select
		StringList objselects = new StringList();
		// The element.physicalid, element.proxystamp and element.relevant selects come back as
		// parallel lists that the element loop reads at the same index.
		objselects.addElement(OWNER_ID);
		objselects.addElement(ELT_PID);
		objselects.addElement(ELT_PATH_PLMID);
		objselects.addElement(ELT_PROXY);
		objselects.addElement(ELT_RELEVANT);
		objselects.addElement(OWNER_PID);
		objselects.addElement(PATH_SEMANTICS_INDEX);

		StringList relationshipSelection  =  new StringList(1);
		relationshipSelection.addElement(OWNER_TYPE);

		// path traversal length of 20
		short pathLength = 20;

		// Fetch the result which is a PathQueryIterator
		PathQueryIterator rslts = null;
		// Paths are fetched with a traversal length of 20, and owner.type is requested as a
		// relationship-side select.
		rslts = query.getIterator(iContext, objselects,pathLength,relationshipSelection );

		int theAbsoluteCount = 0;
		// Caps how many paths are examined, since each relevant element can cost one or two
		// further database round trips.
		int theMaxCount =100;
		if (no_criterion) { theMaxCount = 15; }
		if(null != rslts) {
			try {

			// Iterate through the results
			//
			while (rslts.hasNext() && theAbsoluteCount < theMaxCount ) {
				// The count is incremented before the path is processed, so the first path has
				// count 1 and the forced coverage cases hit the 8th, 9th and 10th paths.
				theAbsoluteCount += 1;

				// Process iteration...
				PathWithSelect pathws = rslts.next();
				// Get the selected data
				//
				String iOwnerId = pathws.getSelectData(OWNER_ID);
				String ownerPID = pathws.getSelectData(OWNER_PID);
				String  semanticsValue = pathws.getSelectData(PATH_SEMANTICS_INDEX);

				// The loop bound is the element count, so the proxy and relevant lists must hold
				// at least as many entries as the element list.
				StringList elements = pathws.getSelectDataList(ELT_PID);
				StringList proxyElements =  pathws.getSelectDataList(ELT_PROXY);
				StringList relevantElements =  pathws.getSelectDataList(ELT_RELEVANT);

				int nbElements = elements.size();
				int nbProxyElements = proxyElements.size();
				int nbRelevantElements = relevantElements.size() ;

				if (odt_mod) {
					System.out.println ("\n Trace : ENOStatusBaseServices::getSynchroStatus  DUMP BEGIN\n");
					System.out.println ("iOwnerPID = " + iOwnerPID + " , nbElements = " + nbElements + " , nbProxyElements = " + nbProxyElements + " , nbRelevantElements = " + nbRelevantElements +"\n");
					System.out.println ("ownerPID = " + ownerPID + " , isTarget = " + iTargetPID +"\n");
					for (int i=0; i < nbElements; i++ ){
						System.out.println ("Element " + i + " = " + elements.get(i)+ "\n");
					}
					for (int i=0; i < nbProxyElements; i++ ){
						System.out.println ("ProxyElement " + i + " = " + proxyElements.get(i)+ "\n");
					}
					for (int i=0; i < nbRelevantElements; i++ ){
						System.out.println ("RelevantElement " + i + " = " + relevantElements.get(i)+ "\n");
					}
					System.out.println ("\n Trace : ENOStatusBaseServices::getSynchroStatus  DUMP END\n\n");
				}

				// Owner PID and semantics are rechecked on the client even though the query
				// already filtered on the owner; semantics must be non-null or this line throws.
				if ((ownerPID.equals(iOwnerPID) && semantics.equals(semanticsValue))  || (no_criterion )) {

					if (odt_mod) { System.out.println ("  ================== GOOD OWNERID AND SEMANTICS ========================================= \n"); }
					// Holds the stamp after the A and F characters are stripped; it is only read
					// inside the marker branches, after being assigned there.
					String theIntElementStamp = "NOTHING";

					for (int i=0; i < nbElements; i++ ){
						String theElementStamp = proxyElements.get(i);
						String theElementAsRelevant = relevantElements.get(i);
						// The comparison with "TRUE" is exact and case-sensitive; elements that
						// fail it are skipped and leave the current status unchanged.
						boolean isRelevantElement= theElementAsRelevant.equals("TRUE");
						if (odt_mod) {
							System.out.println ("  ****************  PATH ELEMENT ******************************************\n");
							System.out.println ("Element " + i + "               = " + elements.get(i)+ "\n");
							System.out.println ("Proxy Stamp Element " + i + "   = " + theElementStamp+ "\n");
							System.out.println ("RelevantElement " + i + "       = " + theElementAsRelevant+ "\n");
							System.out.println ("Semantics                      = " + semanticsValue+ "\n");
						}

						if (isRelevantElement)
						{
							// check the element
							BusinessObject  busObj = new BusinessObject (elements.get(i));
							RelationshipWithSelect theRelationShipWithSelect = null;
							if (odt_mod) {
								System.out.println ("  ****************  TRUE ELEMENT ******************************************\n");
							}

							// A business object is tried first, and the relationship lookup is
							// used only when no business object with that physicalid exists.
							if  (busObj.exists(iContext ))
							{
								if (odt_mod)
								{System.out.println ("  BO \n");}

								StringList selects = new StringList();
								selects.addElement(PID);
								selects.addElement(ATTR_PLM_EXTERNALID);
								selects.addElement(ATTR_PLM_C_STAMP);
								selects.addElement(TYPE);
								selects.addElement(UPDATESTAMP);

								BusinessObjectWithSelect busObjWS = busObj.select(iContext, selects);

								String m1typePath = busObjWS.getSelectData(TYPE);
								String m1MddExternalIDStamp = busObjWS.getSelectData(ATTR_PLM_EXTERNALID);
								String m1_C_Stamp = busObjWS.getSelectData(ATTR_PLM_C_STAMP);
								String m1pidPath = busObjWS.getSelectData(PID);
								String m1ProxyStamp = busObjWS.getSelectData(PROXY);
								String m1UpdatePath = busObjWS.getSelectData(UPDATESTAMP);

								// Each relevant element overwrites the status, so a path's result
								// is that of its last relevant element, unless an outdated element
								// stops the loop first.
								if (! m1UpdatePath.equals(theElementStamp) ) {
									returnedSynchronizationStatus = NOT_UPTODATE;
								}
								else {
									returnedSynchronizationStatus = UPTODATE;
								}

								// forced values for coverage testing
								if  (odt_force_coverage) {
									int theState = theAbsoluteCount;
									// The 8th path is forced through the F-marker branch and the
									// 9th through the A-marker branch, so both sign cases are
									// exercised.
									if (theState == 8) { returnedSynchronizationStatus = NOT_UPTODATE; theElementStamp = theFFFFFFF;}
									if (theState == 9) { returnedSynchronizationStatus = NOT_UPTODATE; theElementStamp = theAAAAAAA;}
								}

								// stamps padded with F (negative) or A (positive) are compared against C_updatestamp
								if (returnedSynchronizationStatus.equals(NOT_UPTODATE))
								{
									int theStampSign = 1;
									// Example: proxy stamp AAAAAAAAAAAAAAAAA123 becomes "123" and
									// is compared with C_updatestamp; FFFFFFFFFFFFFFFFF123 becomes
									// "-123". Every A and F in the stamp is removed, not only the
									// marker run, and a stamp holding both runs gets the minus
									// sign.
									if ((theElementStamp.contains(theFFFFFFF))|| (theElementStamp.contains(theAAAAAAA))) {
										if ((theElementStamp.contains(theFFFFFFF))) { theStampSign = -1;}

										// Any exception in this block sets the status to "unknown"
										// for this element, and a later relevant element can still
										// overwrite it.
										try {
											theIntElementStamp = theElementStamp.replaceAll("A", "").replaceAll("F","");
											if (theStampSign == -1) {
												theIntElementStamp = "-"+theIntElementStamp;
											}
											if (theIntElementStamp.equals(m1_C_Stamp) ) {
												returnedSynchronizationStatus = UPTODATE;
											}
											else {
												returnedSynchronizationStatus = NOT_UPTODATE;
											}

											if (odt_mod) {
												System.out.println ("  theIntElementStamp : " + theIntElementStamp );
												System.out.println ("  m1externalc_Stamp  : " + m1_C_Stamp );
											}
										}
										catch (Exception exp) {
											returnedSynchronizationStatus = NOT_KNOWN;
											System.out.println(" ENOrel M error in C_updatestamp computation in   getSynchroStatus\n");
											System.out.println(exp.getMessage());
											System.out.println(exp.getStackTrace());
										}
									}
								}
								if (odt_mod) {
									System.out.println ("m1typePath      = " + m1typePath + "\n");
									System.out.println ("m1pidPath       = " + m1pidPath + "\n");
									System.out.println ("m1UpdatePath    = " + m1UpdatePath + "\n");
									System.out.println ("CURRENT RESULT  = " + returnedSynchronizationStatus + "\n");
								}
							}
							else /* Other */
							{
								// A null return, whether from no match or from a failed query,
								// leads only to a console message, and the status keeps its
								// previous value.
								if ((theRelationShipWithSelect = isExistingRelationship(elements.get(i), iContext))!= null )
								{
									if (odt_mod)
									{System.out.println ("  RelShip \n");}

									String m1UpdatePath    = theRelationShipWithSelect.getSelectData(UPDATESTAMP);
									String m1pidPath       = theRelationShipWithSelect.getSelectData(PID);
									String m1typePath      = theRelationShipWithSelect.getSelectData(TYPE);
									String m1externalc_Stamp = theRelationShipWithSelect.getSelectData(ATTR_PLM_C_STAMP);

									// test if uptodate or not
									if (! m1UpdatePath.equals(theElementStamp) ) {
										returnedSynchronizationStatus = NOT_UPTODATE;
									}
									else {
										returnedSynchronizationStatus = UPTODATE;
									}

									// forced values for coverage testing
									if  (odt_force_coverage) {
										int theState = theAbsoluteCount;
										// Only the A-marker case (the 10th path) is forced here;
										// the F-marker case on this branch is reached only through
										// real data.
										if (theState == 10) { returnedSynchronizationStatus = NOT_UPTODATE; theElementStamp =theAAAAAAA; }
									}

									// The same marker rule as the business-object branch applies
									// here, compared against the relationship's own C_updatestamp
									// attribute.
									if (returnedSynchronizationStatus.equals(NOT_UPTODATE))
									{
										int theStampSign = 1;
										if ((theElementStamp.contains(theFFFFFFF))|| (theElementStamp.contains(theAAAAAAA))) {
											if ((theElementStamp.contains(theFFFFFFF))) { theStampSign = -1;}
											try {
												theIntElementStamp = theElementStamp.replaceAll("A", "").replaceAll("F","");
												if (theStampSign == -1) {
													theIntElementStamp = "-"+theIntElementStamp;
												}

												if (theIntElementStamp.equals(m1externalc_Stamp) ) {
													returnedSynchronizationStatus = UPTODATE;
												}
												else {
													returnedSynchronizationStatus = NOT_UPTODATE;
												}

												if (odt_mod) {
													System.out.println ("  theIntElementStamp : " + theIntElementStamp );
													System.out.println ("  m1externalc_Stamp  : " + m1externalc_Stamp );
												}
											}
											catch (Exception exp) {
												returnedSynchronizationStatus = NOT_KNOWN;
												System.out.println(" ENOrel M error in C_updatestamp computation in   getSynchroStatus\n");
												System.out.println(exp.getMessage());
												System.out.println(exp.getStackTrace());
											}
										}
									}
									if (odt_mod) {
										System.out.println ("m1typePath      = " + m1typePath + "\n");
										System.out.println ("m1pidPath       = " + m1pidPath + "\n");
										System.out.println ("m1UpdatePath    = " + m1UpdatePath + "\n");
										System.out.println ("CURRENT RESULT  = " + returnedSynchronizationStatus + "\n");
									}

								}
								else {System.out.println ("  ELEMENT not in context \n");}
							}
							// an outdated element is not masked by a later current one
							if (returnedSynchronizationStatus.equals(NOT_UPTODATE)) { break; }
						} /* if current element is relevant */
					} // for
					// Printed after every path that passes the owner check, whether or not tracing
					// is on.
					System.out.println ("  ========================================= \n");
				} // if on the right owner
			} // while
			}
			finally { rslts.close(); }
		} //iterator
		// The final status comes from the last path processed, because each matching path can
		// overwrite the result of the ones before it.
		if (odt_mod) {System.out.println ("=== FINAL RESULT  = " + returnedSynchronizationStatus + "\n");}
		if  (odt_not_up_todate) {returnedSynchronizationStatus = NOT_UPTODATE;}
		return returnedSynchronizationStatus;
	}

	/**
	 * Looks up a relationship of any type in any vault by physicalid, selecting physicalid,
	 * updatestamp, type and C_updatestamp. It returns the first hit, or null when nothing matches
	 * or the query throws.
	 */
	protected static RelationshipWithSelect isExistingRelationship (String iPID, Context iContext) {
		boolean found=false;
		RelationshipWithSelect rws = null;
		RelationshipQuery query = new RelationshipQuery();

		// Set the search conditions

		query.setRelationshipType("*");
		query.setVaultPattern("*");
		// matchlist with a ',' delimiter treats iPID as a list, so a single id matches only
		// itself.
		query.setWhereExpression("physicalid matchlist '"+iPID+"' ','");
		// Set the relationship selects
		//
		StringList relationshipSelection  =  new StringList();
		relationshipSelection.addElement("physicalid");
		relationshipSelection.addElement("updatestamp");
		relationshipSelection.addElement("type");
		relationshipSelection.addElement("attribute[PLMEntity.C_updatestamp]");

		// Fetch the result which is a RelationshipQueryIterator
		RelationshipQueryIterator relIterator = null;
		try
		{
			relIterator = query.getIterator(iContext, relationshipSelection ,(short)20);
			// Keep only the first result
			if (null != relIterator) {

				// The found flag stops the loop after the first result, so at most one row is
				// read.
				while (relIterator.hasNext() && found == false) {
					rws = relIterator.next();
					found=true;
				}
			}
		}
		catch(Exception e) {/* Not found */}
		// The close sits outside the try, so an iterator that was opened is closed even if reading
		// from it threw.
		if (null != relIterator)
		{relIterator.close();}
		return rws;
	}
}
