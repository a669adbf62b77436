package solvalix.saitou.mokou;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission name kept as a plain string constant, usable wherever a name is expected.
		 */
		public static final String C2D_MESSAGE = "com.example.mokou.permission.C2D_MESSAGE";
	}
}
