/*
 * Describes one output block: its name, field lists, sort and unique settings, and the
 * OutputElement objects gathered for it in blockArray. For the Z engine, blocks form a tree
 * through addZChildBlock, with each block's rules and child blocks kept interleaved, in order, in
 * rulesAndBlocks. fillBlockUp walks that list to derive childrenBlocks, allFields and
 * blockContext, the element-name path shared by all source contexts, and then marks each rule as
 * inside or outside that path. fillBlockUp reads each child's current blockContext, so a child's
 * context counts only as far as the child has been filled by then.
 */
package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Block description
 */
public class BlockInfo implements Comparable {
    /**
     * Only these two values are accepted by setSortType; sortType starts at ASCEND.
     */
    public static final int ASCEND = 0;
    public static final int DESCEND = 1;

    public static final String SORT_FIELD_SEPARATOR = ",";
    public static final String UNIQUE_FIELD_SEPARATOR = ",";
    public static int NO_SORT_FLAG = -1;
    public static final String NO_SORT = "NONE";


    /**
     * Accepted spellings for each sort direction, filled by the static block below; the lists are
     * public and mutable, and nothing in this class reads them.
     */
    public static List ascendSorts = new ArrayList();
    public static List descendSorts = new ArrayList();

    static {
        ascendSorts.add("ASCEND");
        ascendSorts.add("ASCENDING");
        ascendSorts.add("UP");
        descendSorts.add("DESCEND");
        descendSorts.add("DESCENDING");
        descendSorts.add("DOWN");

    }

    String blockName;
    // list[] of all fields (in output) belong to this block except the fields in subBlocks
    String[] allFields;
    // sort fields array
    String[] sortFields;
    //default sort up
    public int sortType = ASCEND;
    // unique fields array
    String[] uniqueFields;
    // children blocks array
    String[] childrenBlocks;
    //parent block
    String parentBlock;
  
    /**
     * Holds OutputElement objects added through addBlock; reset swaps in a fresh list instead of
     * clearing this one.
     */
    List blockArray = new ArrayList();

    // the following is for engine
    protected boolean needSort = false;
    protected boolean needUnique = false;
    protected boolean isTableBlock = false;
    protected boolean isNone = false;

    protected boolean needBlockIf = false;
 
   //split one to many
    protected boolean attachSingleChild = false;
    //many to one
    protected boolean attachSingleParent = false;
    protected boolean aggregate = false;
    protected List blockContext = new ArrayList();

    //////////ForZEngine//////////
    // zParent Block
    protected BlockInfo zParentBlock = null;
    // zrules + block array in order
    protected List rulesAndBlocks = new ArrayList();
    // if the block has been touched (or triggered)
    protected boolean isTriggered = false;
    // nesting level
    protected int blockLevel = 0;
    /**
     * While true, updateBlockContext leaves blockContext untouched, so a context given through
     * setBlockContext is not narrowed by fillBlockUp.
     */
    protected boolean userDefineBlockContext = false;
    /////////EndForZEngine/////////



    public BlockInfo(String blockName, boolean needSort, boolean needUnique,
                     boolean isTableBlock, boolean isNone) {
        this.blockName = blockName;
        this.needSort = needSort;
        this.needUnique = needUnique;
        this.isTableBlock = isTableBlock;
        this.isNone = isNone;
    }
    /**
     * The shorter constructors leave every flag they do not take at false.
     */
    public BlockInfo(String blockName, boolean needSort, boolean needUnique,
                 boolean isTableBlock) {
        this.blockName = blockName;
        this.needSort = needSort;
        this.needUnique = needUnique;
        this.isTableBlock = isTableBlock;
    }

    public BlockInfo(String blockName, boolean needSort, boolean needUnique) {
        this.blockName = blockName;
        this.needSort = needSort;
        this.needUnique = needUnique;
    }

    public BlockInfo(String blockName) {
        this.blockName = blockName;
    }

    public void setAttachSingleChild(boolean attachSingleChild) {
        this.attachSingleChild = attachSingleChild;

    }

    public void setAllFields(String[] fields) {
        this.allFields = fields;

    }

    public void setSortFields(String[] sortFields) {
        this.sortFields = sortFields;

    }

    /**
     * Any value other than ASCEND or DESCEND is ignored and the previous sort type stays.
     */
    public void setSortType(int type) {
        if (type == ASCEND || type == DESCEND)
            this.sortType = type;

    }
    public void setUniqueFields(String[] uniqueFields) {
            this.uniqueFields = uniqueFields;

    }

    public void setChildrenBlocks(String[] childrenBlocks) {
            this.childrenBlocks = childrenBlocks;

    }
    public void setParent(String parent) {
            this.parentBlock = parent;

    }



    public void setAttachSingleParent(boolean attachSingleParent) {
        this.attachSingleParent = attachSingleParent;

    }

    public String[] getAllFields() {
        return this.allFields;
    }

    public String[] getSortFields() {
        return this.sortFields;
    }
    public String[] getUniqueFields() {
        return this.uniqueFields;
    }
    public String[] getChildrenBlocks() {
        return this.childrenBlocks;
    }
    public String getParent() {
        return this.parentBlock;
    }


    public List getBlockArray() {
        return this.blockArray;
    }

    /**
     * Returns the live list, so a caller that holds it sees later additions.
     */
    public List addBlock(OutputElement incomingBlock) {
        this.blockArray.add(incomingBlock);
        return this.blockArray;
    }


    /**
     * Lists returned earlier by getBlockArray or addBlock keep their old contents, because a new
     * list replaces the field.
     */
    public void reset() {
        this.blockArray = new ArrayList();
    }


    ///////////////  ForZEngine ///////////


    public int getBlockLevel() {
        return (this.blockLevel);
    }
    public void setBlockLevel(int level) {
        this.blockLevel = level;
    }
    /**
     * @return boolean
     */
    public boolean isTriggered() {
        return isTriggered;
    }

    /**
     * Sets the trigger to trigger.
     * @param trigger The trigger to set
     */
    public void setTrigger(boolean trigger) {
        this.isTriggered = trigger;
    }


    public void setBlockIf(boolean blockIf) {
        this.needBlockIf = blockIf;
    }

    public boolean getBlockIf() {
        return this.needBlockIf;
    }

    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    public boolean getAggregate() {
        return this.aggregate;
    }

    /**
     * Sets the back link on the child as well as listing it, so getZParentBlock works from either
     * side of the tree.
     */
    public void addZChildBlock(BlockInfo child) {
        child.zParentBlock = this;
        this.rulesAndBlocks.add(child);
    }


    public BlockInfo getZParentBlock() {
        return zParentBlock;
    }



    /**
     * Builds a new list on each call, keeping only the BlockInfo entries of rulesAndBlocks in
     * their original order.
     */
    public List getZChildBlocks() {
        List children = new ArrayList();

        for (Iterator it = this.rulesAndBlocks.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof BlockInfo) {
                children.add((BlockInfo) obj);
            }
        }
        return (children);
    }



    /**
     * Narrows blockContext to the leading element names it shares with the incoming context. A
     * null context is skipped, and while blockContext is empty the incoming one is copied whole.
     */
    private void updateBlockContext(List context) {
        if (userDefineBlockContext)
            return;
        if (context == null)
            return;

        if (blockContext.size() == 0) {
            blockContext.addAll(context); //first rule
            return;
        }
        int compareSize = 0;
        if (blockContext.size() <= context.size()) {
            compareSize = blockContext.size();
        } else {
            compareSize = context.size();
        }
        // keep only the common leading part of both contexts
        int adjustSize = 0;
        // Example: blockContext a/b/c and context a/b/d/e give compareSize 3; names differ at
        // index 2, so adjustSize ends at 2 and the context becomes a/b.
        for (adjustSize = 0; adjustSize < compareSize; adjustSize++) {
            XchgElement block = (XchgElement) blockContext.get(adjustSize);
            XchgElement input = (XchgElement) context.get(adjustSize);
            if (!(block.getName().equals(input.getName()))) {
                break;
            }
        }
        // The subList view is copied into a new ArrayList so blockContext does not stay tied to
        // the old backing list.
        List list = this.blockContext.subList(0, adjustSize);
        this.blockContext = new ArrayList(list);
    }



    /* for testing*/
    public void dump() {
        log("Block Name is " + this.blockName);
        if (this.zParentBlock != null) {
            log("Parent Block Name is " +
                this.zParentBlock.blockName);
        }
        log("Block Level is " +
            this.blockLevel);
        log("attachSingleParent is "+this.attachSingleParent );
        Iterator it = null;
        if (this.allFields != null) {
            for (int i = 0; i < this.allFields.length; i++) {
                log("Field: " + this.allFields[i]);
            }
        }
        // Rule.dump returns a string, which is logged here along with the other details.
        it = this.getZRules().iterator();
        while (it.hasNext()) {
            Rule tmp = (Rule) it.next();
            log(tmp.dump());
        }

        if (this.childrenBlocks != null) {
            for (int i = 0; i < this.childrenBlocks.length; i++) {
                log("ChildBlock: " + this.childrenBlocks[i]);
            }

        }

        log("BlockContext is " +
            this.stringList(this.blockContext));
        log("----------------------");

    }

    public void log(String message) {
        // Output goes to standard out only while the static Xchg.isZLog flag is true.
        if (Xchg.isZLog) {
            System.out.println(message);
        }
    }

    /**
     * Joins element names into a path such as /a/b, and gives an empty string for a null list.
     */
    public String stringList(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            StringBuffer sb = new StringBuffer();
            while (it.hasNext()) {
                XchgElement element = (XchgElement) it.next();
                sb.append("/" + element.getName());
            }
            return (sb.toString());
        } else {
            return ("");
        }

    }


    /**
     * Delegates to the field made from the element and matches it against this block's context.
     */
    public boolean matchBlockContext(XchgElement el) {
        return el.makeField().matchesContext(this.blockContext,
                                             null,  false,false);
    }

    /**
     * True when blockContext is a name-only prefix of elContext. Block a/b against a/b/c gives
     * true, and against a gives false because it is shorter. An empty blockContext matches any
     * non-null list.
     */
    public boolean withinBlockContext(List elContext) {
        if (elContext == null) {
            return (false);
        }
        if (elContext.size() >= this.blockContext.size()) {
            int size = this.blockContext.size();
            int i;
            for (i = 0; i < size; i++) {
                XchgElement one = (XchgElement)elContext.get(i);
                XchgElement two =(XchgElement) this.blockContext.get(i);
                if (!one.getName().equals(two.getName())) {
                    break;
                }
            }
            if (i == size) {
                return(true);
            }
            else {
                return(false);
            }

        }
        else {
            return(false);
        }

    }



    /**
     * Null lists count as empty, and two empty lists are equal. Lists of the same size are
     * compared from the last element back to the first, by name, and also by value when both
     * values are non-null.
     */
    public static boolean compareContext(List context1, List context2) {
        if (context1 == null) {
            context1 = new ArrayList();
        }
        if (context2 == null) {
            context2 = new ArrayList();
        }
        if (context1.size() == context2.size()) {
            int size = context1.size();
            if (size == 0) {
                return (true);
            }
            int i;
            for (i = size - 1; i >= 0; i--) {
                XchgElement one = (XchgElement) context1.get(i);
                XchgElement two = (XchgElement) context2.get(i);
                if (!one.getName().equals(two.getName())) {
                    break;
                }
                else if (one.getValue() != null &&
                           two.getValue() != null) {
                   // Example: a with value x then b, against a with value y then b, matches at
                   // index 1 and fails here at index 0. If either value is null, the name alone
                   // decides.
                   if (!one.getValue().equals(two.getValue())) {
                       break;
                   }
                }
            }
            // i reaches -1 only when no position broke out of the loop.
            if (i == -1) {
                return (true);
            } else {
                return (false);
            }

        } else {
            return (false);
        }
    }

    public void addRule(Rule rule) {
        this.rulesAndBlocks.add(rule);
    }

    /**
     * Like getZChildBlocks, this gives a fresh, ordered list, holding only the Rule entries.
     */
    public List getZRules() {
        List rules = new ArrayList();
        for (Iterator it = this.rulesAndBlocks.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof Rule) {
                rules.add((Rule) obj);
            }

        }
        return (rules);
    }



    public String getBlockName() {
        return (this.blockName);
    }

    public List getBlockContext(){
        return(this.blockContext);
    }

    /**
     * Overwrites any childrenBlocks and allFields set earlier through the setters. Function
     * sources add nothing to the context, and the destination name ##args## is left out of
     * allFields.
     */
    public void fillBlockUp() {
        List fieldNames = new ArrayList();
        List blockNames = new ArrayList();
        for (Iterator it = this.rulesAndBlocks.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof BlockInfo) {
                BlockInfo b = (BlockInfo) obj;
                blockNames.add(b.getBlockName());
                updateBlockContext(b.getBlockContext());
            }
            else if (obj instanceof Rule) {
                Rule r = (Rule) obj;
                String destName = r.getDestField().getName();
                if (!"##args##".equals(destName)) {
                    fieldNames.add(destName);
                }
                Field f = r.getSourceField();
                if (!(f instanceof Function)) {
                    String name = f.getName();
                    List context = f.getContext();
                    // attribute fields: drop the owning element from the context
                    if (name != null && name.indexOf('@') != -1 &&
                        context != null) {
                        // Example: a source named @id with context order/item contributes only
                        // order.
                        context = context.subList(0, context.size() - 1);
                    }
                    updateBlockContext(context);
                }
            }
        }
        // The arrays keep the order in which child blocks and rules appear in rulesAndBlocks.
        this.childrenBlocks = new String [blockNames.size()];
        blockNames.toArray(this.childrenBlocks);
        this.allFields = new String[fieldNames.size()];
        fieldNames.toArray(this.allFields);


        // This second pass runs only after the first loop has narrowed the context fully, so every
        // rule is checked against the final blockContext.
        List allRules = this.getZRules();
        for (Iterator it = allRules.iterator(); it.hasNext(); ) {
            Rule tmpRule = (Rule) it.next();
           Field tmpField = tmpRule.getSourceField();
            if (!(tmpField instanceof Function)) {
                tmpRule.withinBlockContext = withinBlockContext(tmpField.getContext() );

            }
        }
    }
    /**
     * Stores the caller's list without copying it, and updateBlockContext's addAll can later add
     * to that same list while it is empty.
     */
    public void setBlockContext(List context){
        this.blockContext = context;
    }


    public List getRulesAndBlocks() {
        return (this.rulesAndBlocks);
    }

    /**
     * sort the blocks in the order of level
     * @param o Object
     * @return int
     */
    public int compareTo(Object o) {
        // Orders higher blockLevel first, so sorting puts the highest levels at the front; a
        // non-BlockInfo argument fails on the cast.
        int self = this.blockLevel;
        int other = ((BlockInfo) o).getBlockLevel();
        if (self > other) {
            return ( -1);
        } else if (self < other) {
            return (1);
        } else {
            return (0);
        }
    }

    /**
     * Checks each rule source context and child block context against blockContext with
     * compareContext and stops at the first mismatch; an empty rulesAndBlocks gives true.
     */
    public boolean isAllWithSameContext() {
        log("isAllWithSameContext: "+this.blockName);
        boolean result = true;
        for (Iterator it = this.rulesAndBlocks.iterator();
  it.hasNext(); ) {
          Object obj = it.next();
          List context = null;
          if (obj instanceof Rule) {
              Rule nextRule = (Rule) obj;
              context =nextRule.getSourceField().getContext();
          } else if (obj instanceof BlockInfo) {
              BlockInfo nextBlock = (BlockInfo) obj;
              context = nextBlock.getBlockContext();

          }
          result =  compareContext(context, this.blockContext);
          if (!result) {
              break;
          }
        }
        return(result);
    }



    public boolean needSortOrUnique () {
        return(this.needSort || this.needUnique);
    }

    public void setNeedSort(boolean needSortValue) {
        this.needSort = needSortValue;
    }

    public void needUnique(boolean uniqueValue) {
        this.needUnique = uniqueValue;
    }

    /**
     * true sets attachSingleChild and false sets attachSingleParent; neither branch clears the
     * other flag, so only resetLoop returns both to false.
     */
    public void setLoop(boolean loop){
        if (loop) {
            this.attachSingleChild = true;
        }
        else {
            this.attachSingleParent = true;
        }
    }

    /**
     * Also clears aggregate, which setLoop never sets.
     */
    public void resetLoop(){
        this.attachSingleChild = false;
        this.attachSingleParent = false;
        this.aggregate =false;
    }




}
