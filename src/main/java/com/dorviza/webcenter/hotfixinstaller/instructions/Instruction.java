package com.dorviza.webcenter.hotfixinstaller.instructions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Instruction {
    /**
     * The operation to perform for this file.
     */
    public final String op;
    /**
     * The location of the file in the target application.
     */
    public final String location;
    /**
     * The source file in the hotfix linked to this target file.
     */
    public final String hotfixsource;
    /**
     * Optional regular expression pattern. Left out of the JSON when null.
     */
    public final String pattern;
    /**
     * Indicates whether the file is to be treated as binary.
     */
    public final String binary;
    

    
    
    public Instruction(String op, String location, String hotfixsource, String pattern,
            String binary) {
        this.op = op;
        this.location = location;
        this.hotfixsource = hotfixsource;
        this.pattern = pattern;
        this.binary = binary;
    }


    /**
     * Writes one object per instruction. "pattern" is left out when null, so readInstructionList
     * reads it back as null. The other four keys are read with getString, so they must be present.
     */
    public static final JSONArray writeInstructionList(List<Instruction> instructions) {
        JSONArray result = new JSONArray();
        for (Instruction instr : instructions) {
            JSONObject opobj = new JSONObject();
            opobj.put("op", instr.op);
            opobj.put("location", instr.location);
            opobj.put("hotfixsource", instr.hotfixsource);
            if (instr.pattern != null) {
                opobj.put("pattern", instr.pattern);
            }
            opobj.put("binary", instr.binary);
            result.put(opobj);
        }
        return result;
    }


    /**
     * A null array gives an empty list. Every element must be a JSONObject, or the cast throws
     * ClassCastException.
     */
    public static final List<Instruction> readInstructionList(JSONArray instructions) {
        List<Instruction> instructionsResult = new ArrayList<>();
        
        if (instructions != null) {
            for (Object object : instructions) {
                JSONObject opobj = (JSONObject) object;
                String op = opobj.getString("op");
                String location = opobj.getString("location");
                String hotfixsource = opobj.getString("hotfixsource");
                // A missing pattern becomes null, which matches writeInstructionList leaving it
                // out.
                String pattern = opobj.optString("pattern", null);
                String binary = opobj.getString("binary");
                Instruction instruction = new Instruction(op, location, hotfixsource, pattern, binary);
                instructionsResult.add(instruction);
            }
            
        }
        return instructionsResult;
    }


}
