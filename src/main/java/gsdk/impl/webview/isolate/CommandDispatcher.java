/*
 * Singleton registry that routes named commands to one of two groups by an integer route, 1 for
 * the service level and 0 for the UI level, and runs them synchronously or asynchronously.
 * Commands are added with registerCommand and later looked up by name, and WebAidlStub and
 * WebAidlClient call executeSync and executeAsync. Failures come back as data instead of
 * exceptions: async failures reach callback.onError with code -1, and sync failures return a map
 * with an error_msg key.
 */
package gsdk.impl.webview.isolate;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.module.webview.aidl.Command.AsyncCommand;
import com.bytedance.ttgame.module.webview.aidl.Command.IWebAidlResultCallback;
import com.bytedance.ttgame.module.webview.aidl.Command.SyncCommand;
import com.bytedance.ttgame.module.webview.api.common.GSDKError;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher {

    private static volatile CommandDispatcher instance = null;
    /**
     * These are static but assigned in the private constructor, so they stay null until
     * getInstance has run once.
     */
    private static BaseLevelCommands serviceCommands;
    private static UiCommandGroup uiCommands;
    public static final String TAG = "gsdk_webview_service";

    private CommandDispatcher(){
        serviceCommands = new BaseLevelCommands();
        uiCommands = new UiCommandGroup();
    }

    /**
     * CommandDispatcher instance
     */
    public static CommandDispatcher getInstance(){
        if(instance == null){
            synchronized (CommandDispatcher.class){
                if(instance == null){
                    instance = new CommandDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * register method
     * route 1 is the service level, route 0 the UI level
     */
    public void registerCommand(int route, Named command){
        // Any route other than 0 or 1 falls through silently, and the command is not registered.
        switch(route){
            case 1:
                serviceCommands.register(command);
                break;
            case 0:
                uiCommands.register(command);
                break;
        }
    }

    /**
     * asynchronous call method
     * @param context context
     * @param route command route
     * @param actionName  command name
     * @param params command params
     * @param callback callback aidl function
     */
    public void executeAsync(Context context, int route, String actionName, Map params, final IWebAidlResultCallback callback){
        // An unknown route leaves command null and is reported the same way as an unknown name.
        Named command = null;
        switch(route){
            case 1:
                command = serviceCommands.getCommands().get(actionName);
                break;
            case 0:
                command = uiCommands.getCommands().get(actionName);
                break;
        }
        if(command != null){
            try{
                // A registered command that is sync-only fails this cast, and any exception thrown
                // by execute also lands in the catch below and is reported with the same message.
                AsyncCommand commandAsync = (AsyncCommand) command;
                commandAsync.execute(context, params, callback);
            }catch (Exception e){
                Log.e(TAG, command.name() + " is not an AsyncCommand");
                callback.onError(actionName, new GSDKError(-1,command.name() + " is not an AsyncCommand"));
            }
        }else {
            callback.onError(actionName, new GSDKError(-1,actionName + "  not exists"));
            Log.e(TAG, actionName + " not exists");
        }
    }

    /**
     * Synchronous method call
     * @param context context
     * @param route command route
     * @param actionName  command name
     * @param params command params
     */
    public Map executeSync(Context context, int route, String actionName, Map params){
        Named command = null;
        switch(route){
            case 1:
                command = serviceCommands.getCommands().get(actionName);
                break;
            case 0:
                command = uiCommands.getCommands().get(actionName);
                break;
        }
        if(command != null){
            // The map is preset so the catch block has somewhere to put the error; on success it
            // is replaced by the command's own result.
            Map result = new HashMap();
            try{
                SyncCommand commandSync = (SyncCommand)command;
                result = commandSync.execute(context, params);
            }catch(Exception e){
                Log.e(TAG,command.name() + " is not a SyncCommand");
                result.put("error_msg", command.name() + " is not a SyncCommand");
            }
            return result;
        }else {
            Map result = new HashMap();
            Log.e(TAG,actionName + " not exists");
            // For example, an unknown name foo yields a map whose error_msg is "foo not exists".
            result.put("error_msg", actionName + " not exists");
            return result;
        }
    }

}
