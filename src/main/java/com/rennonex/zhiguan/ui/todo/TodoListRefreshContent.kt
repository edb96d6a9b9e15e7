package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState

@Composable
internal fun BoxScope.TodoListRefreshContent(
    s: UiState<List<TodoItem>>,
    nav: NavHostController
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Only shown once the state has loaded successfully.
        val data = (s as UiState.Success).data
        // Keys join kind and id, so items of different kinds that share an id stay distinct;
        // Compose rejects duplicate keys.
        items(
            data,
            key = { t -> "${t.kind}-${t.id}" }
        ) { t ->
            TodoCard(item = t, onClick = { openTodo(nav, t) })
            // This gap also follows the last card, just before the trailing spacer.
            Spacer(modifier = Modifier.height(10.dp))
        }
        // Adds room below the final card so it can scroll clear of the bottom edge.
        item { Spacer(modifier = Modifier.height(80.dp)) }
    }
}
