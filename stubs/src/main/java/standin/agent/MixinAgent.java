// Stand-in for the game's Mixin step: a java agent that reads mixin configs and refmaps and has Weaver merge HEAD @Inject handlers into their targets.
package standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class MixinAgent {
    static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String MIXIN_ANN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT_ANN = "Lorg/spongepowered/asm/mixin/injection/Inject;";

    /** One HEAD handler: handler method of the mixin, target method name and (if the refmap gives it) descriptor. */
    record Injection(String handlerName, String handlerDesc, String targetName, String targetDesc) {}

    /** A parsed mixin class: its bytes, targets, handlers, the mixin methods each method calls, inner classes needing an outer instance. */
    record MixinInfo(String name, byte[] bytes, List<String> targets, List<Injection> injections,
                     Map<String, Set<String>> calls, Set<String> outerTakingInners) {}

    static final Map<String, List<MixinInfo>> BY_TARGET = new HashMap<>();
    static final Set<String> INNER_CLASSES = new HashSet<>();

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        Set<String> configs = new LinkedHashSet<>();
        if (args != null) for (String a : args.split(",")) if (!a.isBlank()) configs.add(a.trim());
        try {
            Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    String v = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (v != null) for (String a : v.split(",")) if (!a.isBlank()) configs.add(a.trim());
                }
            }
        } catch (IOException e) {
            System.err.println("[MixinAgent] cannot read manifests: " + e);
        }
        for (String config : configs) {
            try {
                loadConfig(config, loader);
            } catch (Exception e) {
                // A config that fails is reported and skipped while the others still apply,
                // whereas Mixin stops startup when a config marked as required fails.
                System.err.println("[MixinAgent] cannot apply mixin config " + config + ": " + e);
            }
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader l, String className, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (className == null) return null;
                try {
                    if (INNER_CLASSES.contains(className)) return Weaver.opened(bytes);
                    List<MixinInfo> mixins = BY_TARGET.get(className);
                    return mixins == null ? null : Weaver.weave(bytes, mixins);
                } catch (Throwable t) {
                    System.err.println("[MixinAgent] failed to transform " + className);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    static void loadConfig(String config, ClassLoader loader) throws IOException {
        Map<String, Object> json = (Map<String, Object>) Json.parse(text(loader, config));
        // Only package, refmap and the three mixin lists are read here; keys that Mixin honours,
        // such as required, priority or injectors, are ignored.
        String pkg = (String) json.getOrDefault("package", "");
        Map<String, Object> refmap = Map.of();
        Object refName = json.get("refmap");
        if (refName instanceof String r) {
            Object m = ((Map<String, Object>) Json.parse(text(loader, r))).get("mappings");
            if (m instanceof Map<?, ?> mm) refmap = (Map<String, Object>) mm;
        }
        // All three lists are applied the same way, whereas Mixin applies client and server mixins
        // only on the matching side.
        for (String key : new String[] {"mixins", "client", "server"}) {
            Object list = json.get(key);
            if (!(list instanceof List<?> l)) continue;
            for (Object o : l) {
                String internal = ((pkg.isEmpty() ? "" : pkg + ".") + o).replace('.', '/');
                Object mappings = refmap.get(internal);
                MixinInfo info = readMixin(internal, loader, mappings instanceof Map<?, ?> mm ? (Map<String, Object>) mm : Map.of());
                // Mixins for one target keep the order of configs and lists, whereas Mixin sorts
                // them by priority.
                for (String t : info.targets()) BY_TARGET.computeIfAbsent(t, k -> new ArrayList<>()).add(info);
            }
        }
    }

    static String text(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("resource not found: " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static byte[] bytes(ClassLoader loader, String internalName) throws IOException {
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) throw new IOException("class not found: " + internalName);
            return in.readAllBytes();
        }
    }

    /** Reads a mixin class file without loading it: @Mixin targets, @Inject HEAD handlers, calls to its own methods, inner classes. */
    static MixinInfo readMixin(String name, ClassLoader loader, Map<String, Object> refmap) throws IOException {
        byte[] bytes = bytes(loader, name);
        List<String> targets = new ArrayList<>();
        List<Injection> injections = new ArrayList<>();
        Map<String, Set<String>> calls = new HashMap<>();
        Set<String> inners = new LinkedHashSet<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!MIXIN_ANN.equals(desc)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String n) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String x, Object v) {
                                if (v instanceof Type t) targets.add(t.getInternalName());
                                else if (v instanceof String s && n.equals("targets")) targets.add(s.replace('.', '/'));
                            }
                        };
                    }
                };
            }

            @Override
            public void visitInnerClass(String inner, String outer, String simple, int access) {
                if (inner.startsWith(name + "$")) inners.add(inner);
            }

            @Override
            public MethodVisitor visitMethod(int access, String mName, String mDesc, String sig, String[] exc) {
                Set<String> called = calls.computeIfAbsent(mName + mDesc, k -> new LinkedHashSet<>());
                return new MethodVisitor(Opcodes.ASM9) {
                    final List<String> methods = new ArrayList<>();
                    final List<String> ats = new ArrayList<>();
                    boolean inject;

                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (!INJECT_ANN.equals(desc)) return null;
                        inject = true;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitArray(String n) {
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String x, Object v) { if (n.equals("method")) methods.add((String) v); }

                                    @Override
                                    public AnnotationVisitor visitAnnotation(String x, String d) {
                                        return !n.equals("at") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                            @Override
                                            public void visit(String k, Object v) { if (k.equals("value")) ats.add((String) v); }
                                        };
                                    }
                                };
                            }
                        };
                    }

                    @Override
                    public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) {
                        if (owner.equals(name)) called.add(n + d);
                    }

                    @Override
                    public void visitInvokeDynamicInsn(String n, String d, Handle bsm, Object... args) {
                        for (Object a : args) if (a instanceof Handle h && h.getOwner().equals(name)) called.add(h.getName() + h.getDesc());
                    }

                    @Override
                    public void visitEnd() {
                        if (!inject) return;
                        // Mixin also accepts other @At points, such as RETURN or INVOKE, and a
                        // plain CallbackInfo for void targets; this stub keeps only HEAD handlers
                        // whose last parameter is a CallbackInfoReturnable and skips the rest with
                        // a message.
                        if (!ats.equals(List.of("HEAD")) || !mDesc.contains("L" + CIR + ";)")) {
                            System.err.println("[MixinAgent] " + name + "." + mName + ": only @At(\"HEAD\") with a CallbackInfoReturnable is supported; skipped");
                            return;
                        }
                        for (String ref : methods) {
                            Object mapped = refmap.get(ref);
                            String m = mapped instanceof String s ? s : ref;
                            // "Lowner;name(desc)ret", "name(desc)ret" or "name"
                            int semi = m.indexOf(';'), paren = m.indexOf('(');
                            if (m.startsWith("L") && semi > 0 && (paren < 0 || semi < paren) && m.substring(1, semi).contains("/"))
                                m = m.substring(semi + 1);
                            paren = m.indexOf('(');
                            injections.add(new Injection(mName, mDesc, paren < 0 ? m : m.substring(0, paren), paren < 0 ? null : m.substring(paren)));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_FRAMES);
        if (targets.isEmpty()) throw new IOException(name + " has no @Mixin target");
        // Inner classes (e.g. anonymous ones) whose constructors take the mixin instance: the copied code passes null for it.
        Set<String> outerTaking = new HashSet<>();
        for (String inner : inners) {
            INNER_CLASSES.add(inner);
            new ClassReader(bytes(loader, inner)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String sig, String[] exc) {
                    if (n.equals("<init>") && d.startsWith("(L" + name + ";")) outerTaking.add(inner);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return new MixinInfo(name, bytes, targets, injections, calls, outerTaking);
    }
}
