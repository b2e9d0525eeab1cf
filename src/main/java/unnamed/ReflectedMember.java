/*
 * Holds a member's parameter and exception types. When the constructor gets null, each is resolved
 * through resolveTypes on first access and cached in its field.
 */
package unnamed;

public abstract class ReflectedMember extends MemberSignature {
   public Class[] parameterTypes;
   public Class[] exceptionTypes;

   public ReflectedMember(int modifiers, String name, Class declaringClass, Class[] parameterTypes, String[] exceptions, Class[] exceptionTypes) {
      super(modifiers, name, declaringClass);
      this.parameterTypes = parameterTypes;
      this.exceptionTypes = exceptionTypes;
   }

   public Class[] getExceptionTypes() {
      // Null means unresolved, so if resolving returns null it runs again on every call.
      if(this.exceptionTypes == null) {
         this.exceptionTypes = this.resolveTypes(5);
      }

      return this.exceptionTypes;
   }

   public Class[] getParameterTypes() {
      if(this.parameterTypes == null) {
         this.parameterTypes = this.resolveTypes(3);
      }

      return this.parameterTypes;
   }
}
