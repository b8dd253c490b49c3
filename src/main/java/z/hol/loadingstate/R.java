package z.hol.loadingstate;

public final class R {
	public static final class attr {
		public static final int EmptyText = 0x7f0100fe;
		public static final int EmptyIcon = 0x7f0100ff;
		public static final int ErrorText = 0x7f010100;
		public static final int ErrorIcon = 0x7f010101;
		public static final int LoadingProgress = 0x7f010102;
		public static final int LoadingProgressDuration = 0x7f010103;
		public static final int DataView = 0x7f010104;
		
		public static final int lsStateBackground = 0x7f010105;
		public static final int lsStateTextColor = 0x7f010106;
		public static final int lsStateTextSize = 0x7f010107;
		public static final int lsLoadingView = 0x7f010108;
		public static final int lsEmptyView = 0x7f010109;
		public static final int lsErrorView = 0x7f01010a;
		public static final int loadingStateStyle = 0x7f01010b;





    }
	public static final class string{
		public static final int loading_empty = 0x7f080025;
		public static final int loading_error = 0x7f080026;
		public static final int loading_error2 = 0x7f080027;
		public static final int loading_loading = 0x7f080028;



	}
	public static final class drawable {
		public static final int ls__bg_state_view = 0x7f020151;
	}
	public static final class style {
		public static final int LoadingStateTheme = 0x7f0b00f2;
		public static final int Loading = 0x7f0b00ef;
		public static final int Loading_Text = 0x7f0b00f0;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0a001c;
		public static final int activity_vertical_margin = 0x7f0a0056;
	}
	public static final class layout {
		public static final int ls__inc_data_view = 0x7f0400b8;
		public static final int ls__inc_empty = 0x7f0400b9;
		public static final int ls__inc_error = 0x7f0400ba;
		public static final int ls__inc_listview = 0x7f0400bb;
		public static final int ls__inc_loading = 0x7f0400bc;







	}
    
    /** Styleable attribute arrays and the indices of their attributes. */
    public static final class styleable {
    	public static final int LoadingState_LoadingProgress = 4;
    	
    	public static final int[] 
    	LoadingState = {
    		R.attr.EmptyText,
    		R.attr.EmptyIcon,
    		R.attr.ErrorText,
    		R.attr.ErrorIcon,
    		R.attr.LoadingProgress,
    		R.attr.LoadingProgressDuration,
    		R.attr.DataView,
    		R.attr.lsStateBackground,
    		R.attr.lsStateTextColor,
    		R.attr.lsStateTextSize,
    		R.attr.lsLoadingView,
    		R.attr.lsEmptyView,
    		R.attr.lsErrorView

    		};
    	public static final int
    	LoadingState_LoadingProgressDuration = 5,
    	LoadingState_DataView = 6,
    	LoadingState_lsStateBackground = 7,
    	LoadingState_lsStateTextColor = 8,
    	LoadingState_lsStateTextSize = 9,
    	LoadingState_lsLoadingView = 10,
    	LoadingState_lsEmptyView = 11,
    	LoadingState_lsErrorView = 12,
    	
    	LoadingState_EmptyText = 0,
    	LoadingState_EmptyIcon = 1,
    	LoadingState_ErrorText = 2,
    	LoadingState_ErrorIcon = 3;
    	
    	public static final int[]
    	LoadingStateTheme = {
    			R.attr.loadingStateStyle
    			};
    	public static final int 	
    	LoadingStateTheme_loadingStateStyle = 0;
    	

    }
}
