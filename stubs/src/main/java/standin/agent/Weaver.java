// Stand-in for the game's Mixin step: copies @Inject HEAD handlers (and the mixin methods they use) into the target class and calls them first.
package standin.agent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.TypePath;
import standin.agent.MixinAgent.MixinInfo;

final class Weaver implements Opcodes {
    private Weaver() {}

    /** A mixin's inner class is referenced from the target's package, so it and its constructors become public. */
    static byte[] opened(byte[] bytes) {
        ClassReader cr = new ClassReader(bytes);
        ClassWriter cw = new ClassWriter(cr, 0);
        cr.accept(new ClassVisitor(ASM9, cw) {
            String self;

            @Override
            public void visit(int v, int access, String name, String sig, String sup, String[] itfs) {
                self = name;
                super.visit(v, open(access), name, sig, sup, itfs);
            }

            @Override
            public void visitInnerClass(String name, String outer, String inner, int access) {
                super.visitInnerClass(name, outer, inner, name.equals(self) ? open(access) : access);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                return super.visitMethod(name.equals("<init>") ? open(access) : access, name, desc, sig, exc);
            }
        }, 0);
        return cw.toByteArray();
    }

    private static int open(int access) { return (access & ~(ACC_PRIVATE | ACC_PROTECTED)) | ACC_PUBLIC; }

    static byte[] weave(byte[] bytes, List<MixinInfo> mixins) {
        ClassReader cr = new ClassReader(bytes);
        String target = cr.getClassName();
        // For every mixin: which of its methods get copied (handlers plus what they call, transitively) and under which name.
        Map<MixinInfo, Map<String, String>> renames = new IdentityHashMap<>();
        // Only handlers and the mixin methods they call, directly or transitively, are copied;
        // unlike Mixin, the mixin's fields, its other methods and its interfaces are not merged
        // into the target.
        for (MixinInfo m : mixins) {
            Map<String, String> rename = new HashMap<>();
            Deque<String> todo = new ArrayDeque<>();
            for (MixinAgent.Injection inj : m.injections()) todo.add(inj.handlerName() + inj.handlerDesc());
            while (!todo.isEmpty()) {
                String key = todo.pop();
                if (rename.containsKey(key) || !m.calls().containsKey(key)) continue;
                rename.put(key, "mixin$" + m.name().substring(m.name().lastIndexOf('/') + 1) + "$" + key.substring(0, key.indexOf('(')));
                todo.addAll(m.calls().get(key));
            }
            renames.put(m, rename);
        }
        Set<MixinAgent.Injection> applied = new LinkedHashSet<>();
        ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
        cr.accept(new ClassVisitor(ASM9, cw) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                if (name.startsWith("<") || (access & ACC_ABSTRACT) != 0) return mv;
                for (MixinInfo m : mixins)
                    for (MixinAgent.Injection inj : m.injections()) {
                        if (!inj.targetName().equals(name)) continue;
                        if (inj.targetDesc() != null ? !inj.targetDesc().equals(desc)
                                : !inj.handlerDesc().equals(desc.substring(0, desc.indexOf(')')) + "L" + MixinAgent.CIR + ";)V")) continue;
                        applied.add(inj);
                        String handler = renames.get(m).get(inj.handlerName() + inj.handlerDesc());
                        mv = new HeadCall(mv, target, access, name, desc, handler, inj.handlerDesc());
                    }
                return mv;
            }

            @Override
            public void visitEnd() {
                for (MixinInfo m : mixins) {
                    Map<String, String> rename = renames.get(m);
                    new ClassReader(m.bytes()).accept(new ClassVisitor(ASM9) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                            String newName = rename.get(name + desc);
                            if (newName == null) return null;
                            int acc = (access & (ACC_STATIC | ACC_VARARGS | ACC_SYNTHETIC)) | ACC_PRIVATE;
                            return new Copier(cw.visitMethod(acc, newName, remap(desc, m.name(), target), null, exc), m, target, rename);
                        }
                    }, 0);
                }
                super.visitEnd();
            }
        }, 0);
        // A handler whose target is never found only produces a message and the class is woven
        // without it, whereas Mixin fails when an injector's require count is not met.
        for (MixinInfo m : mixins)
            for (MixinAgent.Injection inj : m.injections())
                if (!applied.contains(inj))
                    System.err.println("[MixinAgent] " + m.name() + "." + inj.handlerName() + ": target method " + inj.targetName()
                            + (inj.targetDesc() == null ? "" : inj.targetDesc()) + " not found in " + target);
        return cw.toByteArray();
    }

    static String remap(String desc, String from, String to) { return desc.replace("L" + from + ";", "L" + to + ";"); }

    /** At the head of a target method: cir = new CallbackInfoReturnable(name, true); handler(args, cir); if cancelled return its value. */
    static final class HeadCall extends MethodVisitor {
        private final String owner, name, desc, handler, handlerDesc;
        private final boolean isStatic;

        HeadCall(MethodVisitor mv, String owner, int access, String name, String desc, String handler, String handlerDesc) {
            super(ASM9, mv);
            this.owner = owner; this.name = name; this.desc = desc; this.handler = handler; this.handlerDesc = handlerDesc;
            this.isStatic = (access & ACC_STATIC) != 0;
        }

        @Override
        public void visitCode() {
            super.visitCode();
            Type[] args = Type.getArgumentTypes(desc);
            Type ret = Type.getReturnType(desc);
            int cir = isStatic ? 0 : 1;
            for (Type a : args) cir += a.getSize();
            mv.visitTypeInsn(NEW, MixinAgent.CIR);
            mv.visitInsn(DUP);
            mv.visitLdcInsn(name);
            // The callback is always created as cancellable, so any handler may cancel it; Mixin
            // makes it cancellable only when @Inject sets cancellable to true and throws if a
            // handler cancels otherwise.
            mv.visitInsn(ICONST_1);
            mv.visitMethodInsn(INVOKESPECIAL, MixinAgent.CIR, "<init>", "(Ljava/lang/String;Z)V", false);
            mv.visitVarInsn(ASTORE, cir);
            int slot = 0;
            if (!isStatic) mv.visitVarInsn(ALOAD, slot++);
            for (Type a : args) { mv.visitVarInsn(a.getOpcode(ILOAD), slot); slot += a.getSize(); }
            mv.visitVarInsn(ALOAD, cir);
            mv.visitMethodInsn(isStatic ? INVOKESTATIC : INVOKESPECIAL, owner, handler, handlerDesc, false);
            mv.visitVarInsn(ALOAD, cir);
            mv.visitMethodInsn(INVOKEVIRTUAL, MixinAgent.CIR, "isCancelled", "()Z", false);
            Label go = new Label();
            mv.visitJumpInsn(IFEQ, go);
            if (ret.getSort() != Type.VOID) {
                mv.visitVarInsn(ALOAD, cir);
                if (ret.getSort() == Type.OBJECT || ret.getSort() == Type.ARRAY) {
                    mv.visitMethodInsn(INVOKEVIRTUAL, MixinAgent.CIR, "getReturnValue", "()Ljava/lang/Object;", false);
                    mv.visitTypeInsn(CHECKCAST, ret.getSort() == Type.ARRAY ? ret.getDescriptor() : ret.getInternalName());
                } else {
                    mv.visitMethodInsn(INVOKEVIRTUAL, MixinAgent.CIR, "getReturnValue" + ret.getDescriptor(), "()" + ret.getDescriptor(), false);
                }
            }
            mv.visitInsn(ret.getOpcode(IRETURN));
            mv.visitLabel(go);
            mv.visitFrame(F_SAME, 0, null, 0, null);
            mv.visitInsn(NOP); // keeps the original code's first frame (if any) at its own offset
        }
    }

    /** Copies a mixin method into the target: the mixin's own type and members become the target's; annotations and local names are dropped. */
    static final class Copier extends MethodVisitor {
        private final String mixin, target;
        private final Set<String> outerTaking;
        private final Map<String, String> rename;
        private int state; // 1 after NEW of an inner class taking the mixin instance, 2 after its DUP

        Copier(MethodVisitor mv, MixinInfo m, String target, Map<String, String> rename) {
            super(ASM9, mv);
            this.mixin = m.name(); this.target = target; this.outerTaking = m.outerTakingInners(); this.rename = rename;
        }

        private String type(String t) { return t.equals(mixin) ? target : t; }
        private String desc(String d) { return remap(d, mixin, target); }

        private Object value(Object o) {
            if (o instanceof Type t) return t.getSort() == Type.OBJECT ? Type.getObjectType(type(t.getInternalName())) : Type.getType(desc(t.getDescriptor()));
            if (o instanceof Handle h && h.getOwner().equals(mixin))
                return new Handle(h.getTag(), target, rename.getOrDefault(h.getName() + h.getDesc(), h.getName()), desc(h.getDesc()), h.isInterface());
            return o;
        }

        @Override public AnnotationVisitor visitAnnotation(String d, boolean v) { return null; }
        @Override public AnnotationVisitor visitParameterAnnotation(int p, String d, boolean v) { return null; }
        @Override public void visitAnnotableParameterCount(int c, boolean v) {}
        @Override public AnnotationVisitor visitTypeAnnotation(int r, TypePath p, String d, boolean v) { return null; }
        @Override public AnnotationVisitor visitAnnotationDefault() { return null; }
        @Override public void visitParameter(String n, int a) {}
        @Override public void visitLocalVariable(String n, String d, String s, Label a, Label b, int i) {}
        @Override public AnnotationVisitor visitLocalVariableAnnotation(int r, TypePath p, Label[] a, Label[] b, int[] i, String d, boolean v) { return null; }
        @Override public AnnotationVisitor visitInsnAnnotation(int r, TypePath p, String d, boolean v) { return null; }
        @Override public AnnotationVisitor visitTryCatchAnnotation(int r, TypePath p, String d, boolean v) { return null; }

        @Override
        public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack) {
            super.visitFrame(type, nLocal, frame(local), nStack, frame(stack));
        }

        private Object[] frame(Object[] items) {
            if (items == null) return null;
            Object[] out = items.clone();
            for (int i = 0; i < out.length; i++) if (out[i] instanceof String s) out[i] = type(s);
            return out;
        }

        @Override
        public void visitInsn(int op) {
            state = op == DUP && state == 1 ? 2 : 0;
            super.visitInsn(op);
        }

        @Override
        public void visitVarInsn(int op, int var) {
            boolean outer = state == 2 && op == ALOAD && var == 0;
            state = 0;
            if (outer) super.visitInsn(ACONST_NULL); // the inner class gets no mixin instance (there is none)
            else super.visitVarInsn(op, var);
        }

        @Override
        public void visitTypeInsn(int op, String t) {
            state = op == NEW && outerTaking.contains(t) ? 1 : 0;
            super.visitTypeInsn(op, t.startsWith("[") ? desc(t) : type(t));
        }

        @Override
        public void visitFieldInsn(int op, String owner, String n, String d) {
            state = 0;
            super.visitFieldInsn(op, type(owner), n, desc(d));
        }

        @Override
        public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) {
            state = 0;
            if (owner.equals(mixin)) super.visitMethodInsn(op, target, rename.getOrDefault(n + d, n), desc(d), itf);
            else super.visitMethodInsn(op, owner, n, d, itf);
        }

        @Override
        public void visitInvokeDynamicInsn(String n, String d, Handle bsm, Object... args) {
            state = 0;
            Object[] a = args.clone();
            for (int i = 0; i < a.length; i++) a[i] = value(a[i]);
            super.visitInvokeDynamicInsn(n, desc(d), bsm, a);
        }

        @Override public void visitLdcInsn(Object v) { state = 0; super.visitLdcInsn(value(v)); }
        @Override public void visitIntInsn(int op, int v) { state = 0; super.visitIntInsn(op, v); }
        @Override public void visitJumpInsn(int op, Label l) { state = 0; super.visitJumpInsn(op, l); }
        @Override public void visitIincInsn(int v, int inc) { state = 0; super.visitIincInsn(v, inc); }
        @Override public void visitMultiANewArrayInsn(String d, int dims) { state = 0; super.visitMultiANewArrayInsn(desc(d), dims); }
        @Override public void visitTryCatchBlock(Label s, Label e, Label h, String t) { super.visitTryCatchBlock(s, e, h, t == null ? null : type(t)); }
    }
}
