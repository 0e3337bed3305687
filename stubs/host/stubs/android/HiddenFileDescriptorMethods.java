// Stand-in (tests only) for Android's hidden FileDescriptor.getInt$/setInt$, absent from the host JDK.
package stubs.android;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Stand-in for Android's hidden FileDescriptor.getInt$() / setInt$(int), which the engine reaches by
 * reflection to hand the tun descriptor over. Run by the build before the tests (exec-maven-plugin,
 * process-test-classes), it writes the host JDK's java.io.FileDescriptor with the two methods added
 * into the directory given; surefire starts the tests with --patch-module java.base=that directory.
 */
public final class HiddenFileDescriptorMethods {
    private HiddenFileDescriptorMethods() {
    }

    public static void main(String[] args) throws Exception {
        byte[] original;
        try (InputStream in = FileDescriptor.class.getResourceAsStream("FileDescriptor.class")) {
            original = in.readAllBytes();
        }
        ClassReader reader = new ClassReader(original);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                MethodVisitor get = super.visitMethod(Opcodes.ACC_PUBLIC, "getInt$", "()I", null, null);
                get.visitCode();
                get.visitVarInsn(Opcodes.ALOAD, 0);
                get.visitFieldInsn(Opcodes.GETFIELD, "java/io/FileDescriptor", "fd", "I");
                get.visitInsn(Opcodes.IRETURN);
                get.visitMaxs(1, 1);
                get.visitEnd();
                MethodVisitor set = super.visitMethod(Opcodes.ACC_PUBLIC, "setInt$", "(I)V", null, null);
                set.visitCode();
                set.visitVarInsn(Opcodes.ALOAD, 0);
                set.visitVarInsn(Opcodes.ILOAD, 1);
                set.visitFieldInsn(Opcodes.PUTFIELD, "java/io/FileDescriptor", "fd", "I");
                set.visitInsn(Opcodes.RETURN);
                set.visitMaxs(2, 2);
                set.visitEnd();
                super.visitEnd();
            }
        }, 0);
        Path out = Paths.get(args[0], "java", "io", "FileDescriptor.class");
        Files.createDirectories(out.getParent());
        Files.write(out, writer.toByteArray());
    }
}
