/*
 * Reads a map template file into memory once, at construction, and parses that text on each
 * process() call into a tree of EDIMapElement objects. Literal text between @GX instructions
 * becomes DATA elements and @GX(name); becomes a FIELD. @GXif/@GXelse/@GXendif and
 * @GXrepeat/@GXendrepeat become IF and REPEAT elements whose branch or body text is parsed by
 * recursive calls, and @GXcomment blocks are dropped. The parse is a forward scan driven by
 * startLooking, with nesting matched by counting inner labels.
 */
package com.pelrivan.goxmltransform.engine.output;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class EDIMapHandler{
  private File mapFile = null;
  
  private final static boolean DEBUG = false;

  private static final String INSTRUCTION_PREFIX = "@GX";
  private static final String FIELD_LABEL = "@GX(";
  private static final String IF_LABEL = "@GXif(";
  private static final String ELSE_LABEL = "@GXelse(";
  private static final String ENDIF_LABEL = "@GXendif(";
  private static final String REPEAT_LABEL = "@GXrepeat(";
  private static final String ENDREPEAT_LABEL = "@GXendrepeat(";
  private static final String COMMENT_LABEL = "@GXcomment(";
  private static final String ENDCOMMENT_LABEL = "@GXendcomment(";
  private static final String END_OF_LABEL = ");";
  private static final String DOUBLE_QUOTE = "\"";

  /**
   * Whole map text; it stays null if reading fails, which makes process() return an empty Vector.
   */
  String wholeFile = null;

  public  EDIMapHandler(String filename){
    mapFile = new File(filename); 
    init();
  }
  public EDIMapHandler(File file){
    mapFile = file; 
    init();
  }
  /**
   * Reads the file in 256-char chunks until read returns -1; any exception is swallowed, leaving
   * wholeFile null.
   */
  private void init(){
    try{
      char [] buf = new char[256]; 
      int len = -1;
      BufferedReader mapReader = new BufferedReader(new FileReader(mapFile));
      StringBuffer wholeFileBuffer = new StringBuffer();
        while ( (len = mapReader.read(buf,0,256)) != -1){
          wholeFileBuffer.append(new String(buf,0,len));
        }
        wholeFile = wholeFileBuffer.toString();
      }catch(Exception e){
      }
  }
  private Vector process(String wholeFile){
    Vector mapElements = new Vector();
    int startLooking = 0;
    boolean done = false;
    int type = -1;
    String argument = null;

    // Null or empty text yields no elements; this is also how an empty if-branch or repeat body
    // ends up as an empty Vector.
    if(wholeFile == null || wholeFile.length() < 1){
      return mapElements;  
    }

    while (!done){ //we haven't finished the wholeFile
      debug("we are beginning from "+wholeFile.substring(startLooking));
      int i = wholeFile.indexOf(INSTRUCTION_PREFIX,startLooking);
      if (i > startLooking){
        debug("Found Data: "+wholeFile.substring(startLooking,i));
        mapElements.add(new EDIMapElement(EDIMapElement.DATA_TYPE,wholeFile.substring(startLooking,i))); 
        startLooking = i;
      }else if(i == -1){ 
        if(startLooking < wholeFile.length()){  //remaining data after the last instruction
          debug("Found Data: "+wholeFile.substring(startLooking));
          mapElements.add(new EDIMapElement(EDIMapElement.DATA_TYPE,wholeFile.substring(startLooking)));
        }
        return mapElements; 
      }

      type = getElementType(wholeFile, i);
      
      switch (type){
        case EDIMapElement.FIELD_TYPE:
          startLooking = i+FIELD_LABEL.length();
          break;
        case EDIMapElement.IF_TYPE:
          startLooking = i+IF_LABEL.length();
          break;
        case EDIMapElement.REPEAT_TYPE:
          startLooking = i+REPEAT_LABEL.length();
          break;
        case EDIMapElement.COMMENT_TYPE:
          startLooking = i+COMMENT_LABEL.length();
          // Comments do not nest: everything up to the first @GXendcomment( is skipped, and the
          // scan resumes two characters past that label. With no end label, done is set and the
          // rest of the text is dropped.
          int endCommentPos = wholeFile.indexOf(ENDCOMMENT_LABEL,startLooking);
          if (endCommentPos == -1){
            done = true;
            break;
          }
          startLooking = endCommentPos+ENDCOMMENT_LABEL.length()+END_OF_LABEL.length();
          continue;
        default:
      }
      
      argument = parseGXArgument(wholeFile, startLooking);
      if (argument != null){
        // startLooking moves past the raw argument and ");" before quotes are stripped, so the
        // length counts the quotes: for @GX("N1"); the raw argument is 4 chars, startLooking grows
        // by 6, and the stored argument is N1.
        startLooking += argument.length()+END_OF_LABEL.length();
        // trim quotes off if they are there.
        if (argument.startsWith(DOUBLE_QUOTE)){
          argument = argument.substring(1,argument.length());
        }
        if (argument.endsWith(DOUBLE_QUOTE)){
          argument = argument.substring(0,argument.length()-1);
        }
      }

      switch (type){
        case EDIMapElement.FIELD_TYPE:
          debug("Found Field: "+argument);
          mapElements.add(new EDIMapElement(EDIMapElement.FIELD_TYPE, argument));
          break;
        case EDIMapElement.IF_TYPE: //deal with if
          debug("found IF: "+argument);
          //find endif or else first.
          //we need to take care of the case such as:
          //@GX(A)
          //@GXif(B)
          //@GXif(C)
          //@GXif(D)
          //@GXelse(E)
          //@GXendif(F)
          //@GXelse(G)
          //@GXendif(H)
          //@GXendif(I)
          //note: if(D)....else(E)...endif(F) are part of true of if(C)
          //      if(C)...else(G)...endif(H) are part of false of if(B)
          //      if(B)...endif(I) are part of final else of if(A)
          //we will process this structure recursively
          boolean finished = false;
          boolean hasElse = false;
          int flag = 0; //nesting depth of inner ifs; else/endif only count for this if at depth 0
          int loc = startLooking;
          // First position of each label after this if's argument; all three are recomputed from
          // loc at the end of every loop pass.
          int nextIfLoc = wholeFile.indexOf(IF_LABEL,startLooking);
          int elseLoc = wholeFile.indexOf(ELSE_LABEL,startLooking);
          int endifLoc = wholeFile.indexOf(ENDIF_LABEL,startLooking);
          Vector truePart = new Vector();
          Vector falsePart = new Vector(); 

          while (!finished && !done){ 
            // Math.min gives -1 if either input is -1, so the branches below pick the earliest
            // label that actually exists; for nextIfLoc=-1, elseLoc=50, endifLoc=80, loc becomes
            // 50.
            loc = Math.min(nextIfLoc, elseLoc);
            if(loc != -1){
              if(endifLoc != -1){
                loc = Math.min(loc,endifLoc);
              }
            }else if (nextIfLoc == -1 && elseLoc != -1){
              if(endifLoc != -1){
                loc = Math.min(elseLoc,endifLoc);
              }else{
                loc = elseLoc;
              }
            }else if(nextIfLoc != -1 && elseLoc == -1){
              if(endifLoc != -1){
                loc = Math.min(nextIfLoc,endifLoc);
              }else{
                loc = nextIfLoc;
              }
            }else{ //no if or else left, only an endif can close this if
              // With no if, else or endif left, this if is never closed: done stops the whole
              // parse, and the IF element is still added with whatever parts were set so far.
              if (endifLoc == -1){
                done = true;
                break;
              }
              loc = endifLoc;
            }

            // An inner if raises the depth, and its label and argument are skipped. Example: in
            // @GXif(a);x@GXif(b);y@GXendif();z@GXelse();w@GXendif(); the inner if makes flag 1 and
            // its endif brings it back to 0, so the true part is x@GXif(b);y@GXendif();z and the
            // false part is w.
            if(loc == nextIfLoc){
              flag ++;
              loc = nextIfLoc+IF_LABEL.length();
              String nestedArgument = parseGXArgument(wholeFile, loc);
              if(nestedArgument != null){
                loc += nestedArgument.length()+END_OF_LABEL.length();
              }
            }else if(loc == elseLoc){
              // Only an else at depth 0 belongs to this if; its true part is the text from the end
              // of the if's argument up to the else, parsed recursively.
              if(flag == 0){
                hasElse = true;

                //we are finishing [start..loc] part of the if
                String truePartStr = wholeFile.substring(startLooking,loc);
                debug("true part is "+truePartStr);
                truePart = process(truePartStr); //recursive the true part
              }
              loc = elseLoc+ELSE_LABEL.length()+END_OF_LABEL.length();
              // The false part starts right after this else; an else inside a nested if only moves
              // the search on.
              if(hasElse && flag == 0){
                  startLooking = loc;
              }

              }else if(loc == endifLoc){
                // An endif at depth 0 closes this if, and the text since startLooking becomes the
                // false part if an else was seen, otherwise the true part; a nested endif just
                // lowers the depth.
                if(flag == 0){
                  if(hasElse){
                    //falsePart = [start..loc] part of the wholeFile
                    String falsePartStr = wholeFile.substring(startLooking,loc);
                    debug("false part is "+falsePartStr);
                    falsePart = process(falsePartStr); //recursive the false part
                  }else{
                    //truePart = [start..loc] part of the wholeFile
                    String truePartStr = wholeFile.substring(startLooking,loc);
                    debug("true part is "+truePartStr);
                    truePart = process(truePartStr); //recursive the true part
                  }
                  finished = true;
                }else{
                  flag --;
                }
                loc = endifLoc+ENDIF_LABEL.length()+END_OF_LABEL.length();
            }
            nextIfLoc = wholeFile.indexOf(IF_LABEL,loc);
            elseLoc = wholeFile.indexOf(ELSE_LABEL,loc);
            endifLoc = wholeFile.indexOf(ENDIF_LABEL,loc);
          }//End while()
          startLooking = loc;

          mapElements.add(new EDIMapElement(EDIMapElement.IF_TYPE,argument, truePart, falsePart));
          break;
        case EDIMapElement.REPEAT_TYPE: //deal with repeat
          debug("found Repeat: "+argument);
          int repeatEndLoc = 0;
          int nextRepeatLoc = 0;
          String repeatPartStr = "";
          Vector repeatPart = null;
            // The body starts right after the repeat's argument; a missing @GXendrepeat( ends the
            // parse without adding a REPEAT element.
            int repeatStartLoc = startLooking;
            repeatEndLoc = wholeFile.indexOf(ENDREPEAT_LABEL,repeatStartLoc);
            nextRepeatLoc = wholeFile.indexOf(REPEAT_LABEL,repeatStartLoc);
            if (repeatEndLoc == -1){
              done = true;
              break;
            }

            // While another repeat starts before the candidate end, the end moves on to the
            // following endrepeat. The next repeat is then looked for after the one just counted.
            while (repeatEndLoc > nextRepeatLoc && nextRepeatLoc != -1){
              repeatEndLoc = wholeFile.indexOf(ENDREPEAT_LABEL,repeatEndLoc+ENDREPEAT_LABEL.length()+END_OF_LABEL.length());
              nextRepeatLoc = wholeFile.indexOf(REPEAT_LABEL,nextRepeatLoc+REPEAT_LABEL.length());
              if (repeatEndLoc == -1){
                done = true;
                break;
              }
            }

            // For @GXrepeat(a);p@GXrepeat(b);q@GXendrepeat();r@GXendrepeat(); the inner repeat
            // lies before the first end, so the end moves to the second one and the body is
            // p@GXrepeat(b);q@GXendrepeat();r.
            repeatPartStr = wholeFile.substring(repeatStartLoc,repeatEndLoc);
            debug("Repeat part is "+repeatPartStr);
            // Skips the body plus the closing @GXendrepeat( label and the two characters after it.
            startLooking += repeatPartStr.length()+ENDREPEAT_LABEL.length()+END_OF_LABEL.length();
            repeatPart = process(repeatPartStr);

          mapElements.add(new EDIMapElement(EDIMapElement.REPEAT_TYPE,argument, repeatPart));
          break;
        case EDIMapElement.COMMENT_TYPE: //deal with comments
          break;
        default:
      }
    }
    return mapElements;

  }
    
/**
 * Public entry point: parses the cached text again on every call and returns a new Vector each
 * time.
 */
public Vector process(){
    return process(wholeFile);  
}
//get the GX type for @GX(XXX);....
private int getElementType(String file, int i){

    // Labels are tried in this order; @GX( cannot match the longer labels because their fourth
    // character is a letter. The else, endif, endrepeat and endcomment labels give UNKNOWN_TYPE
    // here.
    if(FIELD_LABEL.equals(file.substring(i,i+FIELD_LABEL.length()))){
      return EDIMapElement.FIELD_TYPE;
    }else if(IF_LABEL.equals(file.substring(i,i+IF_LABEL.length()))){ 
      return EDIMapElement.IF_TYPE;
    }else if(REPEAT_LABEL.equals(file.substring(i,i+REPEAT_LABEL.length()))){ 
      return EDIMapElement.REPEAT_TYPE;
    }else if(COMMENT_LABEL.equals(file.substring(i,i+COMMENT_LABEL.length()))){ 
      return EDIMapElement.COMMENT_TYPE;
    }else{
      return EDIMapElement.UNKNOWN_TYPE;
    }
}

// gets the GX argument from a GX tag of form GX(...); where "..." is the argument - does not include trailing ';' and ')'
// takes into account that the closing argument may be escaped with a '\'
private String parseGXArgument(String file, int start){
 
  // Searches for the first ");" from start; if there is none, there is no argument.
  int i = file.indexOf(END_OF_LABEL,start);
  if (i == -1){
    return null;
  }

  do{
    // A ");" preceded by a backslash is skipped and the search resumes one character later, with
    // the backslash kept in the result, so a\);b); gives a\);b. An empty argument such as @GX();
    // gives null.
    if (file.charAt(i-1) != '\\'){
      if (start < i){
        return file.substring(start,i);
      } else {
        return null;
      }
    }
    i = file.indexOf(END_OF_LABEL,i+1);
  } while ( i != -1);
  return null;

}

private void  debug(String message){
  if(DEBUG) System.out.println("EDIMapHandler - "+message);
}
  
/**
 * Parses one map file and prints the type, data size and first data item of each top-level
 * element.
 */
public static void main(String args []){
  EDIMapHandler ediMap = new EDIMapHandler(new File("/cvs/xchg/qatesting/IOfiles/input/edi/323map.txt"));
  Vector map = ediMap.process();
  System.out.println("--------------Here is we got-------------");
  System.out.println("How many edi elements we have? "+map.size());
  for(int i=0;i < map.size();i++){
    EDIMapElement element = (EDIMapElement)map.elementAt(i);
    System.out.println("Type:"+element.getType()+"||Data(size:"+element.getData().size()+"):"+element.getData().get(0).toString());
  }
}

}
