/*
 * Rhino ContextFactory that builds interpreted-only contexts carrying a class filter, a stack
 * depth cap and an instruction budget. The setters should run before contexts are made, because
 * makeContext copies the current shutter and depth into each new context, while the instruction
 * limit is read on every observer callback. Rhino calls observeInstructionCount each time roughly
 * 100000 instructions have run. The inner SandboxedContext keeps a running total per context, and
 * the callback aborts the script once that total exceeds the limit.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;

/**
 * Custom ContextFactory with sandboxing functionality.
 */
class SandboxContextFactory extends ContextFactory {

    private static final Logger log = LogMgr.getLogger(SandboxContextFactory.class);
    /**
     * Store the number of executed instructions every instructionObserverThreshold.
     */
    private static final int INSTRUCTION_OBSERVER_THRESHOLD = 100000;
    private ClassShutter classShutter;
    private int maxStackDepth;
    /**
     * Zero or a negative value turns the instruction check off, since observeInstructionCount only
     * tests when maxInstructionCount > 0.
     */
    private long maxInstructionCount;

    public void setClassShutter(ClassShutter classShutter) {
        this.classShutter = classShutter;
    }

    public void setMaxStackDepth(int maxStackDepth) throws IllegalArgumentException {
        // Rejects zero and negatives; any value of 1 or more is accepted.
        if (maxStackDepth < 1) {
            throw new IllegalArgumentException("Maximum Stack Depth should be larger than 1");
        }
        this.maxStackDepth = maxStackDepth;
    }

    public void setMaxInstructionCount(long maxInstructionCount) {
        this.maxInstructionCount = maxInstructionCount;
    }

    @Override
    protected Context makeContext() {
        SandboxedContext cx = new SandboxedContext();
        // Set instance specific stuff
        cx.setWrapFactory(new SandboxWrapFactory());
        cx.setClassShutter(classShutter);
        // Disable code generation
        cx.setOptimizationLevel(-1);
        cx.setMaximumInterpreterStackDepth(maxStackDepth);
        cx.setInstructionObserverThreshold(INSTRUCTION_OBSERVER_THRESHOLD);
        return cx;
    }

    /**
     * Called by Rhino to test whether we've exceeded the max instruction mark.
     *
     * @param cx               a {@see Context} object or instance of {@see SandboxedContext}
     * @param instructionCount the number of instructions.
     */
    @Override
    protected void observeInstructionCount(Context cx, int instructionCount) {
        if (cx instanceof SandboxedContext) {
            SandboxedContext context = (SandboxedContext) cx;
            // Example with a limit of 250000: the callbacks at 100000 and 200000 pass, and the
            // third brings the total to 300000 and throws before the total is stored.
            long newNumberOfInstructions = context.getInstructions() + instructionCount;
            log.log(Level.FINE, "Current number of instructions " + newNumberOfInstructions);

            if (maxInstructionCount > 0 && newNumberOfInstructions > maxInstructionCount) {
                throw Context.throwAsScriptRuntimeEx(new EvaluatorException("Maximum instruction count " +
                                                                            maxInstructionCount + " reached: " +
                                                                            newNumberOfInstructions));
            }

            context.setInstructions(newNumberOfInstructions);
        }
        super.observeInstructionCount(cx, instructionCount);
    }

    /**
     * Context that keeps track of the number of executed instructions.
     */
    private class SandboxedContext extends Context {
        private long instructions = 0;

        SandboxedContext() {
            super(SandboxContextFactory.this);
        }

        long getInstructions() {
            return instructions;
        }

        void setInstructions(long instructions) {
            this.instructions = instructions;
        }
    }
}
